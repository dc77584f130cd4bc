package uz.vizzano.sifatnazoratchi.feature.defects

/**
 * Public, unlike the two search constants, so other files can read it.
 */
const val DefectsPrefetchDistance = 8
private const val MinSearchLength = 2
private const val SearchDebounceMs = 350L
