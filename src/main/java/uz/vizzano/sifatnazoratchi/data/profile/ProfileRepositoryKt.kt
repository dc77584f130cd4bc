@file:JvmName("ProfileRepositoryKt")

package uz.vizzano.sifatnazoratchi.data.profile

import java.io.IOException
import java.net.SocketTimeoutException
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.Response
import uz.vizzano.sifatnazoratchi.core.network.toAbsoluteMediaUrl
import uz.vizzano.sifatnazoratchi.data.profile.model.AttendanceDto
import uz.vizzano.sifatnazoratchi.data.profile.model.GroupChangeDto
import uz.vizzano.sifatnazoratchi.data.profile.model.ProfilePhotoDto
import uz.vizzano.sifatnazoratchi.data.profile.model.ProfileResponse
import uz.vizzano.sifatnazoratchi.data.profile.model.ProfileWorkLogDto
import uz.vizzano.sifatnazoratchi.data.profile.model.SalaryChangeDto
import uz.vizzano.sifatnazoratchi.data.profile.model.SalaryPaymentDto
import uz.vizzano.sifatnazoratchi.domain.profile.Advance
import uz.vizzano.sifatnazoratchi.domain.profile.AttendanceDay
import uz.vizzano.sifatnazoratchi.domain.profile.Coefficient
import uz.vizzano.sifatnazoratchi.domain.profile.DailyCoefficient
import uz.vizzano.sifatnazoratchi.domain.profile.DepartmentChange
import uz.vizzano.sifatnazoratchi.domain.profile.PaymentType
import uz.vizzano.sifatnazoratchi.domain.profile.PhotoResult
import uz.vizzano.sifatnazoratchi.domain.profile.Profile
import uz.vizzano.sifatnazoratchi.domain.profile.ProfilePhoto
import uz.vizzano.sifatnazoratchi.domain.profile.SalaryChange
import uz.vizzano.sifatnazoratchi.domain.profile.WorkLog
import uz.vizzano.sifatnazoratchi.domain.work.WorkError

private const val StatusPresent = "present"
private const val PercentMultiplier = 100.0
private const val SecondsPerMinute = 60.0
private const val NormMinutesPerDay = 500.0
private const val MaxServerMessageLength = 300
internal const val JpegQuality = 85
internal const val JpegMime = "image/jpeg"

private val DateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale(""))
private val TimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm", Locale(""))

/**
 * A path that toAbsoluteMediaUrl cannot resolve yields an empty url string rather than null.
 */
internal fun ProfilePhotoDto.toDomain() = ProfilePhoto(
    id = id,
    url = path.toAbsoluteMediaUrl().orEmpty(),
    isPrimary = isPrimary,
)

/**
 * Central HTTP-error → domain mapping.
 * For 422 and 500 the body's JSON "message" (or a short non-HTML body) is
 * passed to the UI via [WorkError.Rejected].
 */
internal fun Response<*>.toWorkError(json: Json): WorkError {
    // The error body is read once, before the branch, and only the 422 and 500 cases use it; any
    // other code gives, for example, Unknown("HTTP 400") for a 400.
    val bodyString = errorBody()?.string()
    return when (code()) {
        401, 403 -> WorkError.Unauthorized
        404 -> WorkError.NotFound
        // The message may be null here when the body is empty, HTML or too long.
        422, 500 -> WorkError.Rejected(extractMessage(bodyString, json))
        in 501..599 -> WorkError.Server(code())
        else -> WorkError.Unknown("HTTP ${code()}")
    }
}

private fun extractMessage(body: String?, json: Json): String? {
    val raw = body?.trim()
    if (raw.isNullOrBlank()) return null
    // First: summary from a well-formed JSON body. Second (also for non-JSON):
    // only short, non-HTML strings — otherwise the UI substitutes its own
    // readable fallback.
    val fromJson = raw.let {
        // runCatching absorbs every parse failure: non-JSON text, a JSON array instead of an
        // object, or a "message" that is not a primitive all give null and fall through to the
        // raw-text checks.
        runCatching { json.parseToJsonElement(it).jsonObject["message"]?.jsonPrimitive?.content }
            .getOrNull()
            ?.takeIf { msg -> msg.isNotBlank() }
    }
    if (fromJson != null) return fromJson
    // A body starting with a tag is treated as HTML.
    if (raw.startsWith("<")) return null
    // A 250-character plain-text body is passed on unchanged; a 400-character one returns null.
    return raw.takeIf { it.length <= MaxServerMessageLength }
}

internal fun ProfileResponse.toDomain(): Profile {
    // Work logs and attendance days are converted once and reused, both for the coefficient and
    // for the lists in the result.
    val workLogs = tarificationLogs.map(ProfileWorkLogDto::toDomain)
    val attendanceDays = attendances.map(AttendanceDto::toDomain)
    return Profile(
        employeeId = id,
        name = name.orEmpty(),
        username = username.orEmpty(),
        phone = phone,
        department = department,
        avatarUrl = img.toAbsoluteMediaUrl(),
        position = position,
        duty = dutie,
        paymentType = paymentType.toPaymentType(),
        balance = balance?.toDoubleOrNull() ?: 0.0,
        salary = salary?.toDoubleOrNull() ?: 0.0,
        salaryVisible = salaryVisible,
        coefficient = calculateCoefficient(workLogs, attendanceDays),
        works = workLogs,
        attendance = attendanceDays,
        advances = salaryPayments.map(SalaryPaymentDto::toDomain),
        departmentChanges = groupChanges.map(GroupChangeDto::toDomain),
        salaryChanges = salaryChanges.map(SalaryChangeDto::toDomain),
    )
}

/**
 * Display-only coefficient:
 *   daily: minutes = quantity × second ÷ 60; percent = minutes ÷ 500 × 100
 *   period: sum of the daily percents ÷ days marked present
 */
private fun calculateCoefficient(
    workLogs: List<WorkLog>,
    attendances: List<AttendanceDay>,
): Coefficient {
    // Example for one date with two logs: 40 pieces at 30 s plus 10 pieces at 60 s give 1800 s, so
    // 30 minutes, 50 units and 30 ÷ 500 × 100 = 6.0 percent; days are then ordered by comparing
    // their date strings.
    val perDay = workLogs.groupBy { it.date }.map { (date, logs) ->
        val minutes = logs.sumOf { it.second * it.quantity } / SecondsPerMinute
        val units = logs.sumOf { it.quantity }
        DailyCoefficient(date, units, minutes, minutes / NormMinutesPerDay * PercentMultiplier)
    }.sortedBy { it.date }
    // With daily percents 6.0 and 14.0 and four present days, the average is 20 ÷ 4 = 5.0; with no
    // present day the result is 0.0 instead of a division by zero.
    val averagePercent = if (attendances.count { it.isPresent } > 0) {
        perDay.sumOf { it.percent } / attendances.count { it.isPresent }
    } else 0.0
    // The total counts the quantity of every log, whatever the attendance.
    return Coefficient(averagePercent, workLogs.sumOf { it.quantity }, perDay)
}

/**
 * A log without tarification has an empty operation name and a second of 0.0, so it adds units but
 * no minutes to the coefficient.
 */
private fun ProfileWorkLogDto.toDomain() = WorkLog(
    id = id,
    date = date.orEmpty(),
    orderName = order?.name,
    modelName = model?.name,
    submodelName = submodel?.name,
    operationName = tarification?.name.orEmpty(),
    code = tarification?.code,
    quantity = quantity,
    earned = amountEarned?.toDoubleOrNull() ?: 0.0,
    second = tarification?.second?.toDoubleOrNull() ?: 0.0,
)

/**
 * Presence requires the status to equal "present" exactly; any other value or null counts as
 * absent.
 */
private fun AttendanceDto.toDomain() = AttendanceDay(
    date = date.orEmpty(),
    checkIn = checkIn?.extractTime(),
    checkOut = checkOut?.extractTime(),
    checkInImage = checkInImage,
    checkOutImage = checkOutImage,
    isPresent = status == StatusPresent,
)

/**
 * Takes the part after the first space and joins its first two segments;
 * null unless the result is five characters long.
 */
private fun String.extractTime(): String? {
    // For "<date> 08:05:33" the part after the space is "08:05:33", which becomes "08:05"; input
    // with no space yields an empty part and so null, and "8:5" fails the length check.
    val timePart = substringAfter(' ', missingDelimiterValue = "")
    if (timePart.isBlank()) return null
    val result = timePart.split(':').take(2).joinToString(":")
    return result.takeIf { it.length == 5 }
}

private fun SalaryPaymentDto.toDomain() = Advance(
    id = id,
    date = date?.toDisplayDate().orEmpty(),
    amount = amount?.toDoubleOrNull() ?: 0.0,
    comment = comment,
)

private fun GroupChangeDto.toDomain(): DepartmentChange {
    // The timestamp is parsed once and both halves of the pair are reused.
    val moment = createdAt?.parseMoment()
    return DepartmentChange(
        id = id,
        date = moment?.first.orEmpty(),
        time = moment?.second.orEmpty(),
        from = oldDepartment?.name ?: oldGroup?.name,
        to = newDepartment?.name ?: newGroup?.name,
    )
}

private fun SalaryChangeDto.toDomain() = SalaryChange(
    id = id,
    date = createdAt?.parseMoment()?.first.orEmpty(),
    from = oldSalary?.toDoubleOrNull() ?: 0.0,
    to = newSalary?.toDoubleOrNull() ?: 0.0,
)

/**
 * Splits an ISO-8601 offset timestamp into a date + time string in the
 * device's local zone; null if it can't be parsed.
 */
private fun String.parseMoment(): Pair<String, String>? = runCatching {
    // Converting to the device zone can move the date: "T22:30:00+00:00" in a zone five hours
    // ahead shows as 03:30 on the next day.
    val zoned = OffsetDateTime.parse(this).atZoneSameInstant(ZoneId.systemDefault())
    zoned.format(DateFormatter) to zoned.format(TimeFormatter)
}.getOrNull()

private fun String.toDisplayDate(): String {
    // If a 'T' value fails to parse, it is not dropped but goes on to the dash split below.
    if (contains('T')) parseMoment()?.let { return it.first }
    // A three-part date is reversed into "day.month.year"; anything else passes through.
    val parts = substringBefore(' ').split('-')
    // "yyyy-MM-dd hh:mm" becomes "dd.MM.yyyy", since only the part before the space is split.
    return if (parts.size == 3) "${parts[2]}.${parts[1]}.${parts[0]}" else this
}

/**
 * Both "salary" and "monthly" map to Monthly; null and any unrecognised value give Unknown.
 */
private fun String?.toPaymentType(): PaymentType = when (this) {
    "salary", "monthly" -> PaymentType.Monthly
    "piece_work" -> PaymentType.PieceWork
    else -> PaymentType.Unknown
}

/** Runs a photo call with the standard error mapping. */
private suspend inline fun photoCall(block: () -> PhotoResult): PhotoResult = try {
    // Being inline, the block may make suspending calls, since it runs inside this suspend
    // function.
    block()
} catch (_: SocketTimeoutException) {
    // This catch must precede the IOException one, because SocketTimeoutException is a subclass of
    // IOException and would otherwise be reported as Network.
    PhotoResult.Failure(WorkError.Timeout)
} catch (_: IOException) {
    PhotoResult.Failure(WorkError.Network)
} catch (e: CancellationException) {
    // Cancellation is rethrown so the coroutine stops; this catch must stay above the general
    // Exception catch, which would otherwise turn it into a Failure.
    throw e
} catch (e: Exception) {
    PhotoResult.Failure(WorkError.Unknown(e.message))
}
