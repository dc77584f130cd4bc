package uz.vizzano.sifatnazoratchi.domain.profile

/** Attendance kunlik yozuvi (kirish/chiqish + suratlar). */
data class AttendanceDay(
    val date: String,
    val checkIn: String?,
    val checkOut: String?,
    val checkInImage: String?,
    val checkOutImage: String?,
    val isPresent: Boolean,
)
