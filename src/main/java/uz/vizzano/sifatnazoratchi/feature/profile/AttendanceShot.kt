package uz.vizzano.sifatnazoratchi.feature.profile

/** One check-in or check-out attendance shot. */
private data class AttendanceShot(
    val imageUrl: String,
    val date: String,
    val time: String,
    val isCheckIn: Boolean,
)
