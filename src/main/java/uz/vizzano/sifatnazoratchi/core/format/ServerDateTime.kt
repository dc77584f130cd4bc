package uz.vizzano.sifatnazoratchi.core.format

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder

/**
 * Seconds are optional, so both "HH:mm" and "HH:mm:ss" after the date parse.
 */
private val SqlDateTimeFormatter = DateTimeFormatterBuilder()
    .appendPattern("yyyy-MM-dd HH:mm")
    .optionalStart()
    .appendPattern(":ss")
    .optionalEnd()
    .toFormatter()

/**
 * Backend vaqtini ofsetli ISO-8601, ofsetsiz ISO-8601 yoki "yyyy-MM-dd HH:mm[:ss]"
 * shaklida tahlil qiladi. Yaroqsiz/bo'sh qiymatda null.
 */
fun String?.toLocalDateTimeOrNull(): LocalDateTime? {
    if (isNullOrBlank()) return null
    // Ofsetli vaqt qurilma zonasiga o'tkaziladi.
    return try {
        // The offset form is tried first because LocalDateTime.parse rejects text that carries an
        // offset.
        OffsetDateTime.parse(this).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
    } catch (_: Throwable) {
        try {
            // ISO text without an offset is taken as device-local time with no conversion.
            LocalDateTime.parse(this)
        } catch (_: Throwable) {
            try {
                LocalDateTime.parse(this, SqlDateTimeFormatter)
            } catch (_: Throwable) {
                null
            }
        }
    }
}
