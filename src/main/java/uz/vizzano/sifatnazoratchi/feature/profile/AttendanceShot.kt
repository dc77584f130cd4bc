package uz.vizzano.sifatnazoratchi.feature.profile

/**
 * One check-in or check-out attendance shot. The url is the image that was clicked, and date and
 * time come from the same day's entry.
 */
data class AttendanceShot(
    val imageUrl: String,
    val date: String,
    val time: String,
    /** True for the check-in shot, false for check-out. */
    val isCheckIn: Boolean,
)
