package uz.vizzano.sifatnazoratchi.feature.terms

/** Sarlavha va satr juftliklari ro'yxatidan iborat guruh. */
data class TechGroup(val title: String, val items: List<Pair<String, String>>)
