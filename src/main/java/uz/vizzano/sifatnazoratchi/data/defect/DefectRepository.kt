package uz.vizzano.sifatnazoratchi.data.defect

import uz.vizzano.sifatnazoratchi.domain.defect.DefectFilter
import uz.vizzano.sifatnazoratchi.domain.defect.DefectResult
import uz.vizzano.sifatnazoratchi.domain.work.WriteResult
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.Response
import uz.vizzano.sifatnazoratchi.core.network.toAbsoluteMediaUrl
import uz.vizzano.sifatnazoratchi.data.defect.model.DefectDto
import uz.vizzano.sifatnazoratchi.data.defect.model.EmployeeRefDto
import uz.vizzano.sifatnazoratchi.data.defect.model.MoneyLogDto
import uz.vizzano.sifatnazoratchi.domain.defect.Defect
import uz.vizzano.sifatnazoratchi.domain.defect.DefectEmployee
import uz.vizzano.sifatnazoratchi.domain.defect.DefectPenalty
import uz.vizzano.sifatnazoratchi.domain.defect.PenaltyKind
import uz.vizzano.sifatnazoratchi.domain.work.WorkError

interface DefectRepository {

    suspend fun defects(
        filter: DefectFilter,
        page: Int,
        search: String? = null
    ): DefectResult

    suspend fun confirmFix(
        defectId: Int,
        fixedEmployeeId: Int,
        tarificationId: Int
    ): WriteResult
}

/**
 * This is the longest raw error body, in characters, that may be shown to the user when the body
 * has no usable JSON message.
 */
private const val MaxServerMessageLength = 300
/**
 * Only this exact, case-sensitive status marks a defect as fixed. Any other value, including null,
 * maps to isFixed = false.
 */
private const val StatusApproved = "approved"

private val DateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale("uz"))
private val TimeFormatter = DateTimeFormatter.ofPattern("HH:mm", Locale("uz"))

/**
 * Maps an HTTP response to a [WorkError]. For rejected requests the message is taken from the
 * JSON `message` field, or from the raw body when it is short and not an HTML page.
 */
internal fun Response<*>.toWorkError(json: Json): WorkError {
    // OkHttp response bodies can be read only once and this read consumes the error body, so call
    // toWorkError at most once per response.
    val body = errorBody()?.string()
    return when (code()) {
        401, 403 -> WorkError.Unauthorized
        404 -> WorkError.NotFound
        // A 500 is grouped with 422 as Rejected so that its body message can reach the user, while
        // 501 to 599 keep only the code. For example, 502 becomes Server(502) and 409 falls
        // through to Unknown("HTTP 409").
        422, 500 -> WorkError.Rejected(extractMessage(body, json))
        in 501..599 -> WorkError.Server(code())
        else -> WorkError.Unknown("HTTP ${code()}")
    }
}

private fun extractMessage(raw: String?, json: Json): String? {
    val trimmed = raw?.trim()
    if (trimmed.isNullOrBlank()) return null
    // Non-JSON text, a non-object value, a missing field or a non-primitive message each yield
    // null here instead of throwing. A short plain-text body such as "Bad request" then falls
    // through to the raw check and is shown as-is.
    val fromJson = runCatching {
        json.parseToJsonElement(trimmed).jsonObject["message"]?.jsonPrimitive?.content
    }.getOrNull()
    // Never surface an HTML page (or anything unusably long) to the user.
    return fromJson?.takeIf { it.isNotBlank() }
        ?: trimmed.takeIf { !it.startsWith("<") && it.length <= MaxServerMessageLength }
}

internal fun DefectDto.toDomain(): Defect {
    val moment = createdAt?.let(::parseMoment)
    return Defect(
        id = id,
        orderName = order?.name.orEmpty(),
        imageUrl = image.toAbsoluteMediaUrl(),
        productType = order?.orderModel?.subModels?.firstNotNullOfOrNull {
            it.submodel?.name?.takeIf(String::isNotBlank)
        },
        stageName = (stageTarification?.name ?: failTarification?.name)?.takeIf(String::isNotBlank),
        stageTarificationId = stageTarificationId ?: stageTarification?.id,
        description = description?.takeIf(String::isNotBlank),
        employee = employee?.toDefectEmployee(fallbackId = employeeId),
        otkEmployee = createdBy?.employee?.name.orEmpty(),
        fixedByEmployee = fixedEmployee?.name?.takeIf(String::isNotBlank),
        date = moment?.first.orEmpty(),
        time = moment?.second.orEmpty(),
        isFixed = status == StatusApproved,
        penalties = employeeMoneyLogs.map(MoneyLogDto::toDomain),
    )
}

private fun EmployeeRefDto.toDefectEmployee(fallbackId: Int?): DefectEmployee? {
    // The nested id takes precedence, then the flat fallback; with neither, the defect gets no
    // employee.
    val resolvedId = id ?: fallbackId ?: return null
    return DefectEmployee(id = resolvedId, name = name.orEmpty(), avatarUrl = img.toAbsoluteMediaUrl())
}

private fun MoneyLogDto.toDomain(): DefectPenalty {
    // A missing or non-numeric amount counts as 0.0. A negative value such as "-50000" becomes a
    // Penalty, while zero or a positive value such as "20000" becomes Paid.
    val value = amount?.toDoubleOrNull() ?: 0.0
    return DefectPenalty(
        employeeName = employee?.name.orEmpty(),
        amount = value,
        kind = if (value < 0) PenaltyKind.Penalty else PenaltyKind.Paid,
    )
}

/**
 * Converts server `created_at` (ISO-8601) to `dd.MM.yyyy` and `HH:mm` in the device time zone.
 * Returns null when the value can't be parsed — callers then render an empty label rather than crashing.
 */
private fun parseMoment(raw: String): Pair<String, String>? = runCatching {
    // Converting to the device zone can shift the day: an instant at 22:30 UTC, shown on a device
    // at UTC+5, becomes 03:30 with the next day's date.
    val moment = OffsetDateTime.parse(raw).atZoneSameInstant(ZoneId.systemDefault())
    moment.format(DateFormatter) to moment.format(TimeFormatter)
}.getOrNull()
