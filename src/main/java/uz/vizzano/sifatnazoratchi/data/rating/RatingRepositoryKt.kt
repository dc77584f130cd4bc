/*
 * Maps rating responses to domain types. Error responses become a WorkError chosen by HTTP code,
 * with a server message read only for 422 and 500. DTOs become RatingEntry and RatingWork values,
 * with missing fields given defaults.
 */
@file:JvmName("RatingRepositoryKt")

package uz.vizzano.sifatnazoratchi.data.rating

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.Response
import uz.vizzano.sifatnazoratchi.core.network.toAbsoluteMediaUrl
import uz.vizzano.sifatnazoratchi.data.rating.model.TopEarnerDto
import uz.vizzano.sifatnazoratchi.data.rating.model.TopEarnerWorkDto
import uz.vizzano.sifatnazoratchi.domain.rating.RatingEntry
import uz.vizzano.sifatnazoratchi.domain.rating.RatingWork
import uz.vizzano.sifatnazoratchi.domain.work.WorkError

/**
 * HTTP xato javobini HTTP kodiga qarab [WorkError] ga aylantiradi.
 */
internal fun Response<*>.toWorkError(json: Json): WorkError {
    // The error body is read once, before the code switch, because OkHttp's string() consumes the
    // stream.
    val raw = errorBody()?.string()
    return when (code()) {
        401, 403 -> WorkError.Unauthorized
        404 -> WorkError.NotFound
        // The message may be null when extractMessage finds nothing usable.
        422, 500 -> WorkError.Rejected(extractMessage(raw, json))
        in 501..599 -> WorkError.Server(code())
        else -> WorkError.Unknown("HTTP ${code()}")
    }
}

private fun extractMessage(raw: String?, json: Json): String? {
    val trimmed = raw?.trim()
    // A null or blank body gives no message.
    if (trimmed.isNullOrBlank()) return null
    // runCatching swallows invalid JSON, a non-object root and a non-primitive "message", and each
    // of these falls through to the raw text.
    val fromJson = runCatching {
        json.parseToJsonElement(trimmed).jsonObject["message"]?.jsonPrimitive?.content
    }.getOrNull()?.takeIf { it.isNotBlank() }
    if (fromJson != null) return fromJson
    // The raw text is kept only when it does not start with "<" and has at most 300 characters.
    // For example, a 301-character plain body gives null.
    return trimmed.takeUnless { it.startsWith("<") || it.length > MAX_SERVER_MESSAGE_LENGTH }
}

// Xom server xabarining qaytariladigan eng katta uzunligi.
private const val MAX_SERVER_MESSAGE_LENGTH = 300

private const val SecondsPerMinute = 60.0

internal fun TopEarnerDto.toDomain(rank: Int): RatingEntry {
    // Each work is mapped once, and the quantity maximum, the minutes sum and the works list all
    // use these mapped values.
    val domainWorks = works.map { it.toDomain() }
    // totalMinutes converts summed seconds to minutes, e.g. 90 + 150 seconds gives 4.0.
    return RatingEntry(
        rank = rank,
        employeeId = employeeId,
        name = employeeName.orEmpty(),
        avatarUrl = image.toAbsoluteMediaUrl(),
        group = group,
        totalEarned = totalEarned,
        // Ishlar ichidagi eng katta miqdor.
        totalQuantity = domainWorks.maxOfOrNull { it.quantity } ?: 0,
        totalMinutes = domainWorks.sumOf { it.second } / SecondsPerMinute,
        works = domainWorks,
    )
}

/**
 * The earned and second values arrive as strings, and a null or unparsable value becomes 0.0. For
 * example, "abc" gives 0.0.
 */
private fun TopEarnerWorkDto.toDomain(): RatingWork = RatingWork(
    tarificationId = tarificationId,
    operation = operation.orEmpty(),
    code = code,
    categoryName = category?.name,
    quantity = quantity,
    earned = earned?.toDoubleOrNull() ?: 0.0,
    second = second?.toDoubleOrNull() ?: 0.0,
)
