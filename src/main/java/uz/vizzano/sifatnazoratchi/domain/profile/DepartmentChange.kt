package uz.vizzano.sifatnazoratchi.domain.profile

/** Bo'lim almashinuvi tarixi bandi. */
data class DepartmentChange(
    val id: Int,
    val date: String,
    val time: String,
    val from: String?,
    val to: String?,
)
