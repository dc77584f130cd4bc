@file:JvmName("ActivityRepositoryKt")

package uz.vizzano.sifatnazoratchi.data.device

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import retrofit2.Response

import uz.vizzano.sifatnazoratchi.domain.work.WorkError

/**
 * Xato javobni HTTP kodi bo‘yicha [WorkError]ga o‘giradi. 401/403 — [WorkError.Unauthorized],
 * 404 — [WorkError.NotFound], 422/500 — server xabari bilan [WorkError.Rejected],
 * 501–599 — [WorkError.Server], qolganlari — `HTTP <kod>` matnli [WorkError.Unknown].
 */
internal fun Response<*>.toWorkError(json: Json): WorkError {
    // Xom xato tanasi.
    val raw = errorBody()?.string()
    // The body is read before the switch for every code, though only 500 and 422 use it. For
    // example, 400 becomes Unknown("HTTP 400").
    return when (val code = code()) {
        401, 403 -> WorkError.Unauthorized
        404 -> WorkError.NotFound
        500, 422 -> WorkError.Rejected(raw.extractMessage(json))
        in 501..599 -> WorkError.Server(code)
        else -> WorkError.Unknown("HTTP $code")
    }
}

/** Server matnli javobining eng uzun ruxsat etilgan uzunligi. */
private const val MaxServerMessageLength = 300

/**
 * Ekran uchun xabar: `{"message": "…"}` konvertidagi bo‘sh bo‘lmagan matn, bo‘lmasa — HTML
 * bo‘lmagan va [MaxServerMessageLength]dan uzun bo‘lmagan xom matn, aks holda null.
 */
private fun String?.extractMessage(json: Json): String? {
    val trimmed = this?.trim()
    // A null, empty or whitespace-only body gives no message.
    if (trimmed.isNullOrBlank()) return null
    // JSON obyekt bo‘lmasa yoki `message` primitiv bo‘lmasa — null.
    val fromEnvelope = runCatching { json.parseToJsonElement(trimmed).jsonObject["message"]?.jsonPrimitive?.content }
        .getOrNull()
    // {"message":"Xato"} gives "Xato". {"message":""} falls back to the raw JSON text. An HTML
    // page, or plain text over 300 characters, gives null.
    return fromEnvelope?.takeIf { it.isNotBlank() }
        ?: trimmed.takeIf { !it.startsWith("<") && it.length <= MaxServerMessageLength }
}
