package uz.vizzano.sifatnazoratchi.domain.chat

/** Xodimning mini-profili; foydalanuvchi hisobi (userId) bo'lsagina yozish mumkin. */
data class ContactProfile(
    val employeeId: Int,
    val userId: Int?,
    val name: String,
    val avatarUrl: String?,
    val position: String?,
    val department: String?,
) {
    val canMessage: Boolean get() = userId != null
}
