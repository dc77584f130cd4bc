package uz.vizzano.sifatnazoratchi.feature.defects
