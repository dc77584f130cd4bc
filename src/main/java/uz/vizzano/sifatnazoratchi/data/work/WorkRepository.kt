/*
 * Declares the work repository contract together with helpers for it. The helpers turn strings,
 * ints and JPEG bytes into multipart parts, map quality-control order and second-check DTOs into
 * domain models, and turn failed HTTP responses into WorkError. The mappers replace blank names
 * with fallback labels. They join per-stage good counts with per-stage fail counts by tarification
 * id. Error mapping picks a WorkError by status code, and for 422 and 500 it pulls a message from
 * the body.
 */
package uz.vizzano.sifatnazoratchi.data.work

import java.time.YearMonth
import uz.vizzano.sifatnazoratchi.domain.work.EmployeesResult
import uz.vizzano.sifatnazoratchi.domain.work.OrderDetailResult
import uz.vizzano.sifatnazoratchi.domain.work.SecondCheckResult
import uz.vizzano.sifatnazoratchi.domain.work.WorkResult
import uz.vizzano.sifatnazoratchi.domain.work.WriteResult
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import uz.vizzano.sifatnazoratchi.core.network.toAbsoluteMediaUrl
import uz.vizzano.sifatnazoratchi.data.work.model.EmployeeDto
import uz.vizzano.sifatnazoratchi.data.work.model.QcOrderDto
import uz.vizzano.sifatnazoratchi.data.work.model.QcOrderShowDto
import uz.vizzano.sifatnazoratchi.data.work.model.QcSubModelDto
import uz.vizzano.sifatnazoratchi.data.work.model.SecondCheckPageDto
import uz.vizzano.sifatnazoratchi.domain.work.Employee
import uz.vizzano.sifatnazoratchi.domain.work.OrderDetail
import uz.vizzano.sifatnazoratchi.domain.work.OrderStatus
import uz.vizzano.sifatnazoratchi.domain.work.QcStage
import uz.vizzano.sifatnazoratchi.domain.work.QcStageDetail
import uz.vizzano.sifatnazoratchi.domain.work.SecondCheckPayment
import uz.vizzano.sifatnazoratchi.domain.work.SecondCheckReport
import uz.vizzano.sifatnazoratchi.domain.work.WorkError
import uz.vizzano.sifatnazoratchi.domain.work.WorkOrder

interface WorkRepository {
    suspend fun orders(): WorkResult
    suspend fun orderDetail(orderId: Int): OrderDetailResult
    suspend fun employees(search: String?): EmployeesResult
    suspend fun markGood(orderId: Int, stageTarificationId: Int): WriteResult
    suspend fun markFail(
        orderId: Int,
        stageTarificationId: Int,
        employeeId: Int,
        description: String?,
        imageJpeg: ByteArray,
    ): WriteResult
    suspend fun secondChecks(month: YearMonth): SecondCheckResult
}

/**
 * Both media types are parsed once, when the file loads. toMediaTypeOrNull returns null only for
 * malformed text, and a null type yields a body with no Content-Type.
 */
private val TextMediaType = "text/plain".toMediaTypeOrNull()

private val JpegMediaType = "image/jpeg".toMediaTypeOrNull()

private const val GoodQuantity = 1

// Longest plain-text error body that is passed on as a message.
private const val MaxServerMessageLength = 300

// Second-check log status that is still active; any other non-null status sets the payment flag.
private const val ActiveLogStatus = "active"

internal fun String.toPart() = toRequestBody(TextMediaType)

/**
 * Sends the decimal text of the number, so 42 becomes "42".
 */
internal fun Int.toPart() = toString().toRequestBody(TextMediaType)

/**
 * Always uses the form field "image" and the filename "defect.jpg", whatever the bytes contain.
 */
internal fun ByteArray.toImagePart() =
    MultipartBody.Part.createFormData("image", "defect.jpg", toRequestBody(JpegMediaType))

// === mappers ===================================================================================

internal fun EmployeeDto.toDomain() = Employee(
    id = id,
    name = name?.takeIf { it.isNotBlank() } ?: "Xodim #$id",
    groupName = group?.name?.takeIf { it.isNotBlank() },
    position = position?.takeIf { it.isNotBlank() },
    avatarUrl = img.toAbsoluteMediaUrl(),
)

/**
 * Stages come only from goodByStage, so a stage that has fail rows but no good row is dropped.
 * Fail rows without an id are skipped, and when two rows share an id, toMap keeps the later one.
 * Example: quantity 50, good row {id 7, count 30} and fail row {id 7, count 2} give QcStage(7,
 * total 50, checked 30, failed 2).
 */
internal fun QcOrderDto.toDomain(): WorkOrder {
    // Per-stage rejected count keyed by tarification id.
    val failBy = failByStage.mapNotNull { row -> row.tarification?.id?.let { it to row.count } }.toMap()
    // The first sub-model is taken as the order's submodel.
    val submodel: QcSubModelDto? = orderModel?.subModels?.firstOrNull()
    return WorkOrder(
        orderId = id,
        name = name?.takeIf { it.isNotBlank() } ?: "Buyurtma #$id",
        modelName = orderModel?.model?.name?.takeIf { it.isNotBlank() },
        submodelName = submodel?.submodel?.name?.takeIf { it.isNotBlank() },
        quantity = quantity,
        status = OrderStatus.fromCode(status),
        statusRawCode = status,
        stages = goodByStage.mapNotNull { stage ->
            val stageId = stage.tarification?.id ?: return@mapNotNull null
            // Every stage uses the whole order quantity as its total.
            QcStage(
                tarificationId = stageId,
                name = stage.tarification.name?.takeIf { it.isNotBlank() } ?: "Bosqich",
                total = quantity,
                checked = stage.count,
                failed = failBy[stageId] ?: 0,
            )
        },
    )
}

/**
 * Unlike the list mapper, this one keeps the whole fail row so it can read both count and pending.
 * Missing earnings become 0.0. Stages are sorted by tarification id, so ids 9 and 3 come out as 3,
 * 9.
 */
internal fun QcOrderShowDto.toDomain(): OrderDetail {
    // Fail rows keyed by tarification id.
    val failBy = failByStage.mapNotNull { row -> row.tarification?.id?.let { it to row } }.toMap()
    // The first sub-model is taken as the order's submodel.
    val submodel: QcSubModelDto? = orderModel?.subModels?.firstOrNull()
    return OrderDetail(
        id,
        name?.takeIf { it.isNotBlank() } ?: "Buyurtma #$id",
        orderModel?.model?.name?.takeIf { it.isNotBlank() },
        submodel?.submodel?.name?.takeIf { it.isNotBlank() },
        quantity,
        OrderStatus.fromCode(status),
        status,
        earnings?.todayEarned ?: 0.0,
        earnings?.totalEarned ?: 0.0,
        goodByStage.mapNotNull { stage ->
            val tarification = stage.tarification ?: return@mapNotNull null
            // The id is the join key with the fail rows, so a stage without one cannot be matched
            // and is dropped.
            val stageId = tarification.id ?: return@mapNotNull null
            // With no fail row, both failed and pending are 0.
            val fail = failBy[stageId]
            QcStageDetail(
                stageId,
                tarification.name?.takeIf { it.isNotBlank() } ?: "Bosqich",
                tarification.summa,
                stage.count,
                fail?.count ?: 0,
                fail?.pending ?: 0,
            )
        }.sortedBy { it.tarificationId },
    )
}

/**
 * The paid flag is false for a null status or "active" and true for any other value, for example
 * "paid". A missing date becomes an empty string.
 */
internal fun SecondCheckPageDto.toDomain() = SecondCheckReport(
    total,
    count,
    data.map { log ->
        SecondCheckPayment(
            log.id,
            log.amount,
            log.date ?: "",
            log.status != null && log.status != ActiveLogStatus,
        )
    },
)

// Maps an error response to a WorkError; 422 and 500 carry the server's message when one can be read.
internal fun Response<*>.toWorkError(json: Json): WorkError {
    // OkHttp's string() consumes the body stream, so the body is read once here, although only the
    // 422 and 500 branch uses it.
    val body = errorBody()?.string()
    return when (code()) {
        401, 403 -> WorkError.Unauthorized
        404 -> WorkError.NotFound
        // 500 matches this branch before the 501..599 range. So 503 gives Server(503) and 400
        // gives Unknown("HTTP 400").
        422, 500 -> WorkError.Rejected(extractMessage(body, json))
        in 501..599 -> WorkError.Server(code())
        else -> WorkError.Unknown("HTTP ${code()}")
    }
}

// Prefers a JSON `message`; otherwise a short non-HTML body is used as it is.
private fun extractMessage(body: String?, json: Json): String? {
    if (body.isNullOrBlank()) return null
    val candidate = body.trim()
    // Non-JSON text, a JSON array and an object without "message" all throw or give null, which
    // runCatching turns into null. So {"message":"Invalid qty"} yields "Invalid qty".
    val fromJson = runCatching {
        json.parseToJsonElement(candidate).jsonObject["message"]?.jsonPrimitive?.content
    }.getOrNull()?.takeIf { it.isNotBlank() }
    if (fromJson != null) return fromJson
    // A short body of JSON with no message, such as {"error":"x"}, still reaches here and is
    // returned as raw text. HTML pages and bodies over 300 characters give null.
    if (candidate.startsWith("<") || candidate.length > MaxServerMessageLength) return null
    return candidate
}
