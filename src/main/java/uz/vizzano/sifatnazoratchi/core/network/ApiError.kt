/*
 * Maps failed Retrofit responses to WorkError values, taking a readable message from the JSON
 * body's "message" field, or failing that its "error" field.
 */
package uz.vizzano.sifatnazoratchi.core.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.Response
import uz.vizzano.sifatnazoratchi.domain.work.WorkError

/** Backend `message`/`error` maydonini chiqaradi, bo'lmasa null. */
fun String?.extractApiMessage(json: Json): String? {
    if (isNullOrBlank()) return null
    // Malformed JSON, a non-object body or a non-primitive field all yield null, and a blank
    // message also becomes null.
    return runCatching {
        val obj = json.parseToJsonElement(this).jsonObject
        (obj["message"] ?: obj["error"])?.jsonPrimitive?.content
    }.getOrNull()?.takeIf { it.isNotBlank() }
}

/** HTTP javobni domen [WorkError]ga aylantiradi. 401 — [WorkError.Unauthorized]. */
fun Response<*>.toApiError(json: Json, body: String? = null): WorkError {
    // A body passed in takes priority, because errorBody can be consumed only once.
    val raw = body ?: errorBody()?.string()
    return when (code()) {
        401 -> WorkError.Unauthorized
        403 -> WorkError.Rejected(raw.extractApiMessage(json) ?: "Ruxsat yo'q")
        // A 404 with a message becomes Rejected and a bare 404 becomes NotFound. 422 and 500 may
        // carry a null message, 501–599 become Server, and other codes become Unknown, for example
        // "HTTP 409".
        404 -> raw.extractApiMessage(json)?.let { WorkError.Rejected(it) } ?: WorkError.NotFound
        422, 500 -> WorkError.Rejected(raw.extractApiMessage(json))
        in 501..599 -> WorkError.Server(code())
        else -> WorkError.Unknown("HTTP ${code()}")
    }
}
