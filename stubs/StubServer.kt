// Stand-in for the company's REST backend, for tests and the demo run: an HTTP server on this
// machine that answers every endpoint the app's Retrofit interfaces call, keeps its state in
// memory (seeded from stubs/seed.json) and serves the media files it hands out.
package uz.vizzano.sifatnazoratchi.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.util.UUID
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MultipartReader
import okio.Buffer

/**
 * Start with [start] (port 0 picks a free one); it returns the API base URL
 * `http://127.0.0.1:<port>/api/`. Media paths it hands out ("storage/...") resolve against the
 * same root without `/api`.
 */
class StubServer(seedFile: File = File("stubs/seed.json")) {
    val state: StubState = StubState.load(seedFile)
    private var server: HttpServer? = null
    private val executor = Executors.newFixedThreadPool(4)

    /** Runs on a request's own thread before it is answered; a test can hold a request back here. */
    @Volatile var beforeAnswer: (HttpExchange) -> Unit = {}

    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        http.executor = executor
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}/api/"
    }

    fun stop() {
        server?.stop(0)
        server = null
        executor.shutdown()
    }

    private fun handle(ex: HttpExchange) {
        beforeAnswer(ex)
        val path = ex.requestURI.path.removePrefix("/")
        if (ex.requestMethod == "GET" && path.startsWith("storage/")) {
            val media = synchronized(state) { state.media[path]?.also { state.served += path } }
            if (media == null) return send(ex, 404, obj("message" to "Fayl topilmadi"))
            ex.responseHeaders.add("Content-Type", media.contentType)
            ex.sendResponseHeaders(200, media.bytes.size.toLong())
            ex.responseBody.write(media.bytes)
            return
        }
        val apiPath = path.removePrefix("api/").trimEnd('/')
        val call = Call(ex, state, apiPath)
        val reply = try {
            val candidates = routes.mapNotNull { r -> r.regex.matchEntire(apiPath)?.let { r to it } }
            val (route, match) = candidates.firstOrNull { it.first.method == ex.requestMethod }
                ?: throw HttpError(if (candidates.isEmpty()) 404 else 405, "Endpoint topilmadi")
            call.params = match.groupValues.drop(1)
            synchronized(state) {
                if (route.auth) {
                    val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
                    val userId = state.tokens[token] ?: throw HttpError(401, "Unauthenticated.")
                    call.me = state.users.first { it.id == userId }
                }
                route.handle(call)
            }
        } catch (e: HttpError) {
            call.status = e.status
            e.body
        } catch (e: Exception) {
            call.status = 400
            obj("message" to "So'rov noto'g'ri: ${e.message}")
        }
        send(ex, call.status, reply)
    }

    private fun send(ex: HttpExchange, status: Int, body: JsonElement) {
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val url = StubServer().start(args.firstOrNull()?.toInt() ?: 8080)
            println(url)
        }
    }
}

private class HttpError(val status: Int, val body: JsonElement) : Exception() {
    constructor(status: Int, message: String) : this(status, obj("message" to message))
}

private class Upload(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray)

private class Call(val ex: HttpExchange, val st: StubState, val path: String) {
    var status = 200
    var params: List<String> = emptyList()
    lateinit var me: User
    private val contentType = ex.requestHeaders.getFirst("Content-Type").orEmpty()
    private val raw: ByteArray by lazy { ex.requestBody.readBytes() }
    val query: Map<String, String> by lazy { form(ex.requestURI.rawQuery) }
    val body: JsonObject by lazy {
        if (contentType.contains("json") && raw.isNotEmpty()) Json.parseToJsonElement(String(raw)).jsonObject else JsonObject(emptyMap())
    }
    private val formBody by lazy { if (contentType.startsWith("application/x-www-form-urlencoded")) form(String(raw)) else emptyMap() }
    private val parts: List<Upload> by lazy {
        if (!contentType.startsWith("multipart/")) return@lazy emptyList()
        val boundary = contentType.substringAfter("boundary=").substringBefore(';').trim('"')
        val list = mutableListOf<Upload>()
        MultipartReader(Buffer().write(raw), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                list += Upload(
                    Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1).orEmpty(),
                    Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1),
                    part.headers["Content-Type"],
                    part.body.readByteArray(),
                )
            }
        }
        list
    }

    /** A request field from the JSON body, the form body or a multipart text part. */
    fun field(name: String): String? =
        (body[name] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
            ?: formBody[name]
            ?: parts.firstOrNull { it.name == name && it.filename == null }?.bytes?.let { String(it) }

    fun int(name: String): Int? = field(name)?.trim()?.toIntOrNull()

    fun file(name: String): Upload? = parts.firstOrNull { it.name == name && it.filename != null && it.bytes.isNotEmpty() }

    fun param(index: Int): Int = params[index].toInt()

    val employee: Employee get() = st.employees.getValue(me.employeeId)
}

private fun form(text: String?): Map<String, String> =
    text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

/** Builds a JSON object; values may be null, String, Number, Boolean, JsonElement, lists or maps. */
private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { it.first to json(it.second) })

private fun json(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to json(it.value) })
    is Iterable<*> -> JsonArray(value.map { json(it) })
    else -> JsonPrimitive(value.toString())
}

/** Answers 422 with the failed rules: `{ "message": first, "errors": { field: [messages] } }`. */
private fun validate(vararg rules: Pair<String, String?>) {
    val failed = rules.filter { it.second != null }
    if (failed.isEmpty()) return
    val errors = failed.groupBy({ it.first }, { it.second!! })
    throw HttpError(422, obj("message" to failed.first().second, "errors" to errors))
}

private fun String?.blank(message: String) = message.takeIf { this.isNullOrBlank() }

private class Route(val method: String, pattern: String, val auth: Boolean = true, val handle: Call.() -> JsonElement) {
    val regex = Regex(pattern)
}

private val routes = listOf(
    Route("POST", "login", auth = false) { login() },
    Route("POST", "logout") { st.tokens.values.remove(me.id); obj("message" to "Tizimdan chiqildi") },
    Route("POST", "broadcasting/auth") { broadcastAuth() },
    Route("GET", "app/version", auth = false) {
        st.seed.appVersion.run { obj("version_code" to versionCode, "version_name" to versionName, "url" to url) }
    },
    // Quality control work, under the role's segment.
    Route("GET", "([\\w-]+)/orders") { role(); JsonArray(branchOrders().map { orderJson(it, show = false) }) },
    Route("GET", "([\\w-]+)/orders/(\\d+)") { role(); orderJson(order(param(1)), show = true) },
    Route("GET", "([\\w-]+)/employees") { role(); employees() },
    Route("GET", "([\\w-]+)/second-checks") { role(); secondChecks() },
    Route("POST", "([\\w-]+)/quality-controls") { role(); qualityControl() },
    Route("GET", "([\\w-]+)/quality-controls") { role(); defects() },
    Route("POST", "([\\w-]+)/quality-controls/fix") { role(); fixDefect() },
    // Chat.
    Route("GET", "chats") { JsonArray(st.chats.values.filter { me.id in it.members }.map { chatJson(it) }.sortedByDescending { it["time"]?.jsonPrimitive?.content.orEmpty() }) },
    Route("GET", "chats/(\\d+)/messages") { messages() },
    Route("POST", "chats/(\\d+)/messages") { sendMessage() },
    Route("POST", "chats/(\\d+)/read") { markChatRead() },
    Route("POST", "chats/(\\d+)/typing") { typing() },
    Route("GET", "chats/(\\d+)/members") { members() },
    Route("POST", "chats/personal") { personalChat() },
    Route("POST", "chats/personal/send") { sendPersonal() },
    Route("DELETE", "messages/(\\d+)") { deleteMessage() },
    Route("PATCH", "messages/(\\d+)") { editMessage() },
    Route("POST", "messages/(\\d+)/reactions") { react(true) },
    Route("DELETE", "messages/(\\d+)/reactions") { react(false) },
    Route("POST", "messages/(\\d+)/forward") { forward() },
    Route("POST", "messages/(\\d+)/read") { markRead() },
    Route("GET", "contacts") { contacts() },
    Route("POST", "users/(\\d+)/block") { block(true) },
    Route("DELETE", "users/(\\d+)/block") { block(false) },
    Route("GET", "blocks") { blocks() },
    Route("POST", "complaints") { complaint() },
    // Stories.
    Route("GET", "stories") { storyGroups() },
    Route("POST", "stories") { createStory() },
    Route("GET", "stories/(\\d+)") { viewStory() },
    Route("DELETE", "stories/(\\d+)") { deleteStory() },
    Route("GET", "stories/(\\d+)/viewers") { viewers() },
    Route("POST", "stories/(\\d+)/reactions") { reactStory(true) },
    Route("DELETE", "stories/(\\d+)/reactions") { reactStory(false) },
    // Profile, rating, device.
    Route("GET", "profile") { profile() },
    Route("GET", "employees/(\\d+)/photos") { photos(param(0)) },
    Route("POST", "profile/photos") { uploadPhoto() },
    Route("PATCH", "profile/photos/(\\d+)/primary") { primaryPhoto() },
    Route("DELETE", "profile/photos/(\\d+)") { deletePhoto() },
    Route("GET", "topEarners") { topEarners() },
    Route("POST", "device/fcm-token") { fcmToken() },
    Route("GET", "device/steps") { steps() },
    Route("POST", "device/locations") { locations() },
    Route("POST", "device/usage-logs") { usageLogs() },
)

// region Auth --------------------------------------------------------------------------------

private fun Call.login(): JsonElement {
    val username = field("username")?.trim()
    val password = field("password")
    validate("username" to username.blank("Login kiritilmagan"), "password" to password.blank("Parol kiritilmagan"))
    val user = st.users.firstOrNull { it.username == username }
    if (user?.password == null || user.password != password) throw HttpError(401, obj("error" to "Login yoki parol noto'g'ri"))
    // An inactive account gets its user back, so the app can tell it apart, but no working token.
    val token = if (user.isActive) UUID.randomUUID().toString().also { st.tokens[it] = user.id } else ""
    return obj("token" to token, "user" to userJson(user))
}

private fun Call.userJson(user: User): JsonObject {
    val e = st.employees.getValue(user.employeeId)
    val roles = user.roles.mapNotNull { name -> st.seed.roles.firstOrNull { it.name == name } }
    val roleJson = roles.map { obj("id" to it.id, "name" to it.name, "description" to it.description) }
    return obj(
        "id" to user.id, "username" to user.username, "is_active" to user.isActive,
        "employee" to obj("id" to e.id, "name" to e.name, "phone" to e.phone, "img" to e.img, "branch_id" to e.branchId),
        "role" to roleJson.firstOrNull(), "role_names" to user.roles, "roles" to roleJson,
    )
}

/** The `{role}` path segment must be one of the caller's roles. */
private fun Call.role() {
    val segments = me.roles.mapNotNull { name -> st.seed.roles.firstOrNull { it.name == name }?.segment }
    if (params[0] !in segments) throw HttpError(403, "Ruxsat yo'q")
}

private fun Call.broadcastAuth(): JsonElement {
    val socketId = field("socket_id")
    val channel = field("channel_name")
    validate("socket_id" to socketId.blank("socket_id kiritilmagan"), "channel_name" to channel.blank("channel_name kiritilmagan"))
    val chatId = channel!!.removePrefix("presence-chat.").toIntOrNull()
    val allowed = channel == "presence-online" || (chatId != null && st.chats[chatId]?.members?.contains(me.id) == true)
    if (!allowed) throw HttpError(403, "Kanalga ruxsat yo'q")
    val channelData = obj("user_id" to me.id, "user_info" to obj("name" to employee.name)).toString()
    val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(st.seed.broadcastSecret.toByteArray(), "HmacSHA256")) }
    val signature = mac.doFinal("$socketId:$channel:$channelData".toByteArray()).joinToString("") { "%02x".format(it) }
    return obj("auth" to "${st.seed.broadcastKey}:$signature", "channel_data" to channelData)
}

// endregion
// region Work and defects --------------------------------------------------------------------

private fun Call.branchOrders() = st.orders.values.filter { it.branchId == employee.branchId }.sortedBy { it.id }

private fun Call.order(id: Int?): Order =
    st.orders[id]?.takeIf { it.branchId == employee.branchId } ?: throw HttpError(404, "Buyurtma topilmadi")

private fun Call.tarificationJson(id: Int?) =
    st.tarifications[id]?.let { obj("id" to it.id, "name" to it.name, "code" to it.code, "summa" to it.summa.toString()) }

private fun Call.orderJson(order: Order, show: Boolean): JsonObject {
    val model = st.models.getValue(order.modelId)
    val submodel = model.submodels.firstOrNull { it.id == order.submodelId }
    val fails = st.defects.filter { it.orderId == order.id }
    val fields = mutableListOf<Pair<String, Any?>>(
        "id" to order.id, "name" to order.name, "status" to order.status, "quantity" to order.quantity,
        "order_model" to obj(
            "id" to model.id, "model" to obj("id" to model.id, "name" to model.name),
            "sub_models" to listOfNotNull(submodel?.let { obj("id" to it.id, "submodel" to obj("id" to it.id, "name" to it.name)) }),
        ),
        "good_by_stage" to order.stages.map { obj("count" to it.good, "tarification" to tarificationJson(it.tarificationId)) },
        "fail_by_stage" to fails.groupBy { it.tarificationId }.map { (tarificationId, list) ->
            obj(
                "count" to list.size, "pending" to list.count { it.status == "pending" },
                "approved" to list.count { it.status == "approved" }, "tarification" to tarificationJson(tarificationId),
            )
        },
    )
    if (show) {
        val mine = st.secondChecks.filter { it.userId == me.id && it.orderId == order.id && it.status == "active" }
        fields += "auth_employee_earnings" to obj(
            "employee_id" to me.employeeId, "total_earned" to mine.sumOf { it.amount },
            "today_earned" to mine.filter { it.at.startsWith(st.today.toString()) }.sumOf { it.amount }, "date" to st.today.toString(),
        )
    }
    return obj(*fields.toTypedArray())
}

private fun Call.employeeRef(id: Int?) = st.employees[id]?.let { obj("id" to it.id, "name" to it.name, "img" to it.img) }

private fun Call.employees(): JsonElement {
    val search = query["search"]?.trim().orEmpty()
    val list = st.employees.values.filter { it.branchId == employee.branchId && it.name.contains(search, ignoreCase = true) }
    return obj("data" to list.map { obj("id" to it.id, "name" to it.name, "position" to it.position, "img" to it.img, "group" to obj("name" to it.group)) })
}

private fun Call.secondChecks(): JsonElement {
    val month = runCatching { YearMonth.parse(query["month"]) }.getOrNull()
    validate("month" to "Oy yyyy-MM ko'rinishida bo'lishi kerak".takeIf { month == null })
    val logs = st.secondChecks.filter { it.userId == me.id && it.at.startsWith(month.toString()) }.sortedByDescending { it.at }
    val active = logs.filter { it.status == "active" }
    return obj(
        "month" to month.toString(), "total" to active.sumOf { it.amount }, "count" to active.size,
        "data" to logs.map { obj("id" to it.id, "amount" to it.amount.toString(), "date" to it.at.take(10), "status" to it.status) },
    )
}

/** Marks one piece of an order's stage good, or failed with a defect for the guilty employee. */
private fun Call.qualityControl(): JsonElement {
    val order = st.orders[int("order_id")]?.takeIf { it.branchId == employee.branchId }
    val type = field("type")
    val stage = order?.stages?.firstOrNull { it.tarificationId == int("tarification_id") }
    val count = int("photos_count") ?: 1
    validate(
        "order_id" to "Buyurtma topilmadi".takeIf { order == null },
        "type" to "Turi good yoki fail bo'lishi kerak".takeIf { type != "good" && type != "fail" },
        "tarification_id" to "Bosqich topilmadi".takeIf { order != null && stage == null },
        "photos_count" to "Soni kamida 1 bo'lishi kerak".takeIf { count < 1 },
    )
    val checked = stage!!.good + st.defects.count { it.orderId == order!!.id && it.tarificationId == stage.tarificationId }
    validate("tarification_id" to "Bu bosqichda barcha mahsulot tekshirilgan".takeIf { checked + count > order!!.quantity })
    val id = st.nextId()
    if (type == "good") {
        stage.good += count
    } else {
        val guilty = st.employees[int("employee_id")]?.takeIf { it.branchId == employee.branchId }
        val image = file("image")
        validate(
            "employee_id" to "Xodim tanlanmagan".takeIf { guilty == null },
            "image" to "Nuqson rasmi yuklanmagan".takeIf { image == null },
        )
        val path = "storage/defects/$id.jpg"
        st.media[path] = Media(image!!.bytes, image.contentType ?: "image/jpeg")
        st.addDefect(Defect(id, order!!.id, stage.tarificationId, guilty!!.id, me.id, field("description")?.takeIf { it.isNotBlank() }, path, st.now()))
    }
    st.secondChecks += SecondCheck(st.nextId(), me.id, order!!.id, st.seed.qcRate * count, st.now())
    status = 201
    return obj("message" to "Saqlandi", "id" to id)
}

private const val DefectsPerPage = 10

private fun Call.defects(): JsonElement {
    val filter = query["status"]
    val search = query["search"]?.trim().orEmpty()
    val page = (query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
    val list = st.defects
        .filter { st.orders.getValue(it.orderId).branchId == employee.branchId && (filter == null || it.status == filter) }
        .filter { d ->
            search.isEmpty() || listOfNotNull(
                st.orders.getValue(d.orderId).name, st.employees[d.employeeId]?.name, d.description,
                st.tarifications[d.tarificationId]?.name,
            ).any { it.contains(search, ignoreCase = true) }
        }
        .sortedByDescending { it.at }
    val lastPage = maxOf(1, (list.size + DefectsPerPage - 1) / DefectsPerPage)
    return obj(
        "current_page" to page, "last_page" to lastPage, "total" to list.size,
        "data" to list.drop((page - 1) * DefectsPerPage).take(DefectsPerPage).map { defectJson(it) },
    )
}

private fun Call.defectJson(d: Defect): JsonObject {
    val order = st.orders.getValue(d.orderId)
    val submodel = st.models[order.modelId]?.submodels?.firstOrNull { it.id == order.submodelId }
    val t = st.tarifications[d.tarificationId]
    return obj(
        "id" to d.id, "image" to d.image, "description" to d.description, "status" to d.status, "type" to "fail",
        "created_at" to st.iso(d.at),
        "order" to obj(
            "id" to order.id, "name" to order.name,
            "order_model" to obj("sub_models" to listOfNotNull(submodel?.let { obj("submodel" to obj("id" to it.id, "name" to it.name)) })),
        ),
        "created_by" to obj("id" to d.createdBy, "employee" to st.users.firstOrNull { it.id == d.createdBy }?.let { employeeRef(it.employeeId) }),
        "employee" to employeeRef(d.employeeId), "employee_id" to d.employeeId, "fixed_employee" to employeeRef(d.fixedEmployeeId),
        "stage_tarification_id" to d.tarificationId,
        "stage_tarification" to t?.let { obj("id" to it.id, "name" to it.name, "code" to it.code) },
        "fail_tarification" to st.tarifications[d.failTarificationId]?.let { obj("id" to it.id, "name" to it.name, "code" to it.code) },
        "employee_money_logs" to st.moneyLogs.filter { it.defectId == d.id }.map {
            obj("id" to it.id, "amount" to it.amount.toString(), "reason" to it.reason, "status" to it.status, "employee" to employeeRef(it.employeeId))
        },
    )
}

private fun Call.fixDefect(): JsonElement {
    val defect = st.defects.firstOrNull { it.id == int("quality_control_id") && st.orders.getValue(it.orderId).branchId == employee.branchId }
    val fixer = st.employees[int("fixed_employee_id")]?.takeIf { it.branchId == employee.branchId }
    val tarification = st.tarifications[int("tarification_id")]
    validate(
        "quality_control_id" to "Nuqson topilmadi".takeIf { defect == null },
        "fixed_employee_id" to "Tuzatgan xodim tanlanmagan".takeIf { fixer == null },
        "tarification_id" to "Tarifikatsiya topilmadi".takeIf { tarification == null },
    )
    validate("quality_control_id" to "Nuqson allaqachon tuzatilgan".takeIf { defect!!.status != "pending" })
    st.fix(defect!!, fixer!!.id, tarification!!.id)
    return obj("message" to "Tuzatish tasdiqlandi", "data" to defectJson(defect))
}

// endregion
// region Chat --------------------------------------------------------------------------------

private const val MaskedName = "Anonim xodim"
private const val MessagesPerPage = 30
private const val ContactsPerPage = 20

private fun Call.chat(id: Int): Chat {
    val chat = st.chats[id] ?: throw HttpError(404, "Suhbat topilmadi")
    if (me.id !in chat.members) throw HttpError(403, "Siz bu suhbat a'zosi emassiz")
    return chat
}

private fun Call.visible(chat: Chat) = st.messages.filter { it.chatId == chat.id && !it.deleted }

private fun Call.other(chat: Chat) = chat.members.firstOrNull { it != me.id }?.let { id -> st.users.firstOrNull { it.id == id } }

private fun Call.chatJson(chat: Chat): JsonObject {
    val last = visible(chat).maxByOrNull { it.id }
    val other = other(chat)?.takeIf { chat.type == "personal" }
    val otherEmployee = other?.let { st.employees[it.employeeId] }
    return obj(
        "id" to chat.id,
        "name" to (otherEmployee?.name ?: chat.name ?: "Murojaat #${chat.id}"),
        "image" to (otherEmployee?.img ?: chat.image),
        "message" to last?.let { it.content ?: it.type },
        "newMessageCount" to visible(chat).count { it.senderId != me.id && me.id !in it.readBy },
        "time" to st.iso(last?.createdAt),
        "type" to chat.type,
        "otherUserId" to other?.id,
    )
}

private fun Call.messageJson(m: Message): JsonObject {
    val sender = st.users.firstOrNull { it.id == m.senderId }
    val readers = m.readBy.filterKeys { it != m.senderId }
    val story = st.stories.firstOrNull { it.id == m.storyId }
    return obj(
        "id" to m.id, "chat_id" to m.chatId, "sender_id" to m.senderId.takeUnless { m.masked },
        "display_name" to if (m.masked) MaskedName else sender?.let { st.employees[it.employeeId]?.name },
        "type" to m.type, "content" to m.content, "file_path" to m.filePath, "reply_to" to m.replyTo,
        "forwarded_from" to m.forwardedFrom,
        "story" to story?.let {
            obj("id" to it.id, "employee_id" to st.users.first { u -> u.id == it.userId }.employeeId, "media_path" to it.mediaPath, "media_type" to it.mediaType, "expired" to !active(it))
        },
        "is_masked" to m.masked,
        "reactions" to reactionsJson(m.reactions),
        "is_read" to if (m.senderId == me.id) readers.isNotEmpty() else me.id in m.readBy,
        "read_at" to st.iso(readers.values.minOrNull()), "read_count" to readers.size,
        "created_at" to st.iso(m.createdAt), "updated_at" to st.iso(m.updatedAt),
    )
}

private fun reactionsJson(reactions: Map<Int, String>) =
    reactions.entries.groupBy({ it.value }, { it.key }).map { (emoji, users) -> obj("emoji" to emoji, "count" to users.size, "user_ids" to users) }

private fun Call.messages(): JsonElement {
    val list = visible(chat(param(0))).sortedByDescending { it.id }
    val page = (query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
    val lastPage = maxOf(1, (list.size + MessagesPerPage - 1) / MessagesPerPage)
    return obj(
        "data" to list.drop((page - 1) * MessagesPerPage).take(MessagesPerPage).map { messageJson(it) },
        "meta" to obj("current_page" to page, "last_page" to lastPage, "per_page" to MessagesPerPage, "total" to list.size),
    )
}

private fun Call.blocked(a: Int, b: Int) = st.blocks.any { (it.blocker == a && it.blocked == b) || (it.blocker == b && it.blocked == a) }

/** Checks the caller may write in [chat], validates the message fields and stores the message. */
private fun Call.post(chat: Chat, storyId: Int? = null): Message {
    if (chat.type == "group" && me.id in chat.readOnly) throw HttpError(403, "Bu guruhda yozish huquqingiz yo'q")
    if (chat.type == "personal" && other(chat)?.let { blocked(me.id, it.id) } == true) throw HttpError(403, "Foydalanuvchi bloklangan")
    val type = field("type")
    val content = field("content")?.trim()
    val replyTo = int("reply_to")
    val file = file("file")
    validate(
        "type" to "Xabar turi noto'g'ri".takeIf { type !in listOf("text", "image", "voice") },
        "content" to "Xabar matni kiritilmagan".takeIf { type == "text" && content.isNullOrEmpty() },
        "file" to "Fayl yuklanmagan".takeIf { type != "text" && file == null },
        "reply_to" to "Javob berilgan xabar topilmadi".takeIf { replyTo != null && visible(chat).none { it.id == replyTo } },
    )
    val id = st.nextId()
    val path = file?.let { "storage/chat/$id.${it.filename?.substringAfterLast('.', "bin")}" }
    if (path != null) st.media[path] = Media(file.bytes, file.contentType ?: "application/octet-stream")
    return Message(id, chat.id, me.id, type!!, content?.takeIf { it.isNotEmpty() }, path, replyTo, null, storyId, chat.type == "complaint" && me.id == chat.creator, st.now())
        .also { st.messages += it }
}

private fun Call.sendMessage(): JsonElement {
    val message = post(chat(param(0)))
    status = 201
    return obj("data" to messageJson(message))
}

private fun Call.personalWith(userId: Int): Chat =
    st.chats.values.firstOrNull { it.type == "personal" && it.members.toSet() == setOf(me.id, userId) }
        ?: Chat(st.nextId(), "personal", creator = me.id, members = mutableListOf(me.id, userId)).also { st.chats[it.id] = it }

private fun Call.personalChat(): JsonElement {
    val user = st.users.firstOrNull { it.id == int("user_id") }
    validate("user_id" to ("Foydalanuvchi topilmadi".takeIf { user == null } ?: "O'zingiz bilan suhbat ochib bo'lmaydi".takeIf { user!!.id == me.id }))
    val chat = personalWith(user!!.id)
    return obj("id" to chat.id, "chat" to chatJson(chat))
}

/** The first message to a user, or a reply to a story, in the personal chat with its owner. */
private fun Call.sendPersonal(): JsonElement {
    val story = int("story_id")?.let { id -> st.stories.firstOrNull { it.id == id && active(it) } }
    val userId = story?.userId ?: int("user_id")
    val user = st.users.firstOrNull { it.id == userId }
    validate(
        "story_id" to "Hikoya topilmadi".takeIf { field("story_id") != null && story == null },
        "user_id" to "Foydalanuvchi topilmadi".takeIf { field("story_id") == null && user == null },
    )
    validate("user_id" to "O'zingizga yozib bo'lmaydi".takeIf { user!!.id == me.id })
    val message = post(personalWith(user!!.id), story?.id)
    status = 201
    return obj("data" to messageJson(message))
}

private fun Call.message(id: Int): Message {
    val message = st.messages.firstOrNull { it.id == id && !it.deleted } ?: throw HttpError(404, "Xabar topilmadi")
    chat(message.chatId)
    return message
}

private fun Call.deleteMessage(): JsonElement {
    val message = message(param(0))
    if (message.senderId != me.id) throw HttpError(403, "Faqat o'z xabaringizni o'chira olasiz")
    message.deleted = true
    return obj("message" to "Xabar o'chirildi")
}

private fun Call.editMessage(): JsonElement {
    val message = message(param(0))
    if (message.senderId != me.id) throw HttpError(403, "Faqat o'z xabaringizni tahrirlay olasiz")
    val content = field("content")?.trim()
    validate("content" to (content.blank("Xabar matni kiritilmagan") ?: "Faqat matnli xabar tahrirlanadi".takeIf { message.type != "text" }))
    message.content = content
    message.updatedAt = st.now()
    return obj("message" to messageJson(message))
}

private fun Call.react(add: Boolean): JsonElement {
    val message = message(param(0))
    if (add) {
        val emoji = field("emoji")?.trim()
        validate("emoji" to emoji.blank("Emoji tanlanmagan"))
        message.reactions[me.id] = emoji!!
    } else {
        message.reactions.remove(me.id)
    }
    return obj("reactions" to reactionsJson(message.reactions))
}

private fun Call.forward(): JsonElement {
    val source = message(param(0))
    val target = int("chat_id")?.let { st.chats[it] }
    validate("chat_id" to "Suhbat topilmadi".takeIf { target == null || me.id !in target.members })
    if (target!!.type == "group" && me.id in target.readOnly) throw HttpError(403, "Bu guruhda yozish huquqingiz yo'q")
    val copy = Message(st.nextId(), target.id, me.id, source.type, source.content, source.filePath, null, source.forwardedFrom ?: source.id, source.storyId, false, st.now())
    st.messages += copy
    status = 201
    return obj("message" to messageJson(copy))
}

private fun Call.markRead(): JsonElement {
    val message = message(param(0))
    if (message.senderId != me.id) message.readBy.putIfAbsent(me.id, st.now())
    return obj("message" to "O'qildi")
}

private fun Call.markChatRead(): JsonElement {
    val unread = visible(chat(param(0))).filter { it.senderId != me.id && me.id !in it.readBy }
    val now = st.now()
    unread.forEach { it.readBy[me.id] = now }
    return obj("message_ids" to unread.map { it.id }, "count" to unread.size)
}

private fun Call.typing(): JsonElement {
    val chat = chat(param(0))
    val typing = field("is_typing")?.toBooleanStrictOrNull()
    validate("is_typing" to "is_typing true yoki false bo'lishi kerak".takeIf { typing == null })
    chat.typing[me.id] = typing!!
    return obj("message" to "ok")
}

private fun Call.members(): JsonElement {
    val chat = chat(param(0))
    val search = query["search"]?.trim().orEmpty()
    val iAmCreator = chat.creator == me.id
    val today = st.today.toString()
    val members = chat.members.mapNotNull { id -> st.users.firstOrNull { it.id == id } }
        .map { it to st.employees.getValue(it.employeeId) }
        .filter { (_, e) -> e.name.contains(search, ignoreCase = true) }
    return obj(
        "chat_id" to chat.id, "count" to members.size,
        "my_permissions" to obj("can_send_message" to (me.id !in chat.readOnly), "can_add_members" to iAmCreator, "can_edit_permissions" to iAmCreator),
        "members" to members.map { (user, e) ->
            val creator = chat.creator == user.id
            obj(
                "user_id" to user.id, "employee_id" to e.id, "name" to e.name, "image" to e.img, "position" to e.position,
                "department" to e.department, "group" to e.group, "role" to user.roles.firstOrNull(),
                "attendance_status" to if (st.attendance.any { it.employeeId == e.id && it.date == today && it.checkIn != null }) "present" else "absent",
                "is_me" to (user.id == me.id), "is_creator" to creator, "can_send_message" to (user.id !in chat.readOnly),
                "can_add_members" to creator, "can_edit_permissions" to creator, "can_remove" to (iAmCreator && user.id != me.id),
                "joined_at" to null,
            )
        },
    )
}

private fun Call.contacts(): JsonElement {
    val search = query["search"]?.trim().orEmpty()
    val page = (query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
    val list = st.users.filter { it.id != me.id }
        .map { it to st.employees.getValue(it.employeeId) }
        .filter { (_, e) -> listOfNotNull(e.name, e.position, e.department).any { it.contains(search, ignoreCase = true) } }
        .sortedBy { it.second.name }
    val next = if (page * ContactsPerPage < list.size) "contacts?search=$search&page=${page + 1}" else null
    return obj(
        "data" to list.drop((page - 1) * ContactsPerPage).take(ContactsPerPage).map { (user, e) ->
            obj("id" to e.id, "name" to e.name, "user_id" to user.id, "img" to e.img, "position" to e.position, "department" to obj("name" to e.department))
        },
        "links" to obj("next" to next),
    )
}

private fun Call.block(add: Boolean): JsonElement {
    val user = st.users.firstOrNull { it.id == param(0) } ?: throw HttpError(404, "Foydalanuvchi topilmadi")
    validate("user" to "O'zingizni bloklab bo'lmaydi".takeIf { user.id == me.id })
    st.blocks.removeAll { it.blocker == me.id && it.blocked == user.id }
    if (add) st.blocks += Block(me.id, user.id, st.now())
    return obj("message" to if (add) "Bloklandi" else "Blokdan chiqarildi", "user_id" to user.id, "is_blocked" to add)
}

private fun Call.blocks(): JsonElement = JsonArray(
    st.blocks.filter { it.blocker == me.id }.map { b ->
        val e = st.employees.getValue(st.users.first { it.id == b.blocked }.employeeId)
        obj("user_id" to b.blocked, "name" to e.name, "img" to e.img, "blocked_at" to st.iso(b.at))
    },
)

/** Files a complaint: a new complaint chat with the handler, opened by an anonymous message. */
private fun Call.complaint(): JsonElement {
    val content = field("content")?.trim()
    validate("content" to content.blank("Murojaat matni kiritilmagan"))
    val chat = Chat(st.nextId(), "complaint", creator = me.id, members = mutableListOf(me.id, st.seed.complaintHandler))
    st.chats[chat.id] = chat
    val message = Message(st.nextId(), chat.id, me.id, "text", content, null, null, null, null, true, st.now())
    st.messages += message
    status = 201
    return obj("chat_id" to chat.id, "message" to messageJson(message))
}

// endregion
// region Stories -----------------------------------------------------------------------------

private fun Call.active(story: Story) = !story.deleted && LocalDateTime.parse(story.at).isAfter(LocalDateTime.now(st.zone).minusHours(24))

private fun Call.story(id: Int): Story = st.stories.firstOrNull { it.id == id && active(it) } ?: throw HttpError(404, "Hikoya topilmadi")

private fun Call.storyJson(s: Story): JsonObject = obj(
    "id" to s.id, "media_path" to s.mediaPath, "media_type" to s.mediaType, "caption" to s.caption,
    "created_at" to st.iso(s.at), "viewed_by_me" to (s.userId == me.id || me.id in s.views),
    "views_count" to s.views.size, "reactions" to reactionsJson(s.reactions),
)

private fun Call.storyGroups(): JsonElement {
    val groups = st.stories.filter { active(it) }.groupBy { it.userId }.map { (userId, stories) ->
        val e = st.employees.getValue(st.users.first { it.id == userId }.employeeId)
        val unseen = userId != me.id && stories.any { me.id !in it.views }
        Triple(unseen, stories.maxOf { it.at }, obj(
            "employee_id" to e.id, "employee_name" to e.name, "employee_img" to e.img, "has_unseen" to unseen,
            "stories" to stories.sortedBy { it.at }.map { storyJson(it) },
        ))
    }
    return JsonArray(groups.sortedWith(compareByDescending<Triple<Boolean, String, JsonObject>> { it.first }.thenByDescending { it.second }).map { it.third })
}

private fun Call.viewStory(): JsonElement {
    val story = story(param(0))
    if (story.userId != me.id) story.views.putIfAbsent(me.id, st.now())
    return storyJson(story)
}

private fun Call.createStory(): JsonElement {
    val media = file("media")
    val type = media?.contentType.orEmpty()
    validate("media" to ("Fayl yuklanmagan".takeIf { media == null } ?: "Faqat rasm yoki video yuklanadi".takeIf { !type.startsWith("image/") && !type.startsWith("video/") }))
    val id = st.nextId()
    val path = "storage/stories/$id.${media!!.filename?.substringAfterLast('.', "bin")}"
    st.media[path] = Media(media.bytes, type)
    val story = Story(id, me.id, st.now(), if (type.startsWith("video/")) "video" else "image", field("caption")?.takeIf { it.isNotBlank() }, path)
    st.stories += story
    status = 201
    return storyJson(story)
}

private fun Call.deleteStory(): JsonElement {
    val story = story(param(0))
    if (story.userId != me.id) throw HttpError(403, "Faqat o'z hikoyangizni o'chira olasiz")
    story.deleted = true
    return obj("message" to "Hikoya o'chirildi")
}

private fun Call.viewers(): JsonElement {
    val story = story(param(0))
    if (story.userId != me.id) throw HttpError(403, "Ko'ruvchilar faqat egasiga ko'rinadi")
    return JsonArray(
        story.views.map { (userId, at) ->
            val e = st.employees.getValue(st.users.first { it.id == userId }.employeeId)
            obj("user_id" to userId, "employee_id" to e.id, "name" to e.name, "img" to e.img, "viewed_at" to st.iso(at), "reaction" to story.reactions[userId])
        },
    )
}

private fun Call.reactStory(add: Boolean): JsonElement {
    val story = story(param(0))
    if (add) {
        val emoji = field("emoji")?.trim()
        validate("emoji" to emoji.blank("Emoji tanlanmagan"))
        story.reactions[me.id] = emoji!!
        if (story.userId != me.id) story.views.putIfAbsent(me.id, st.now())
    } else {
        story.reactions.remove(me.id)
    }
    return obj("reactions" to reactionsJson(story.reactions))
}

// endregion
// region Profile, rating, device -------------------------------------------------------------

/** The `start_date` / `end_date` query pair (yyyy-MM-dd), validated. */
private fun Call.range(): Pair<String, String> {
    val start = runCatching { LocalDate.parse(query["start_date"]) }.getOrNull()
    val end = runCatching { LocalDate.parse(query["end_date"]) }.getOrNull()
    validate(
        "start_date" to "Sana yyyy-MM-dd ko'rinishida bo'lishi kerak".takeIf { start == null },
        "end_date" to ("Sana yyyy-MM-dd ko'rinishida bo'lishi kerak".takeIf { end == null }
            ?: "Tugash sanasi boshlanishidan oldin".takeIf { start != null && end!!.isBefore(start) }),
    )
    return start.toString() to end.toString()
}

private fun Call.profile(): JsonElement {
    val (from, to) = range()
    val e = employee
    val inRange = { date: String -> date.take(10) in from..to }
    return obj(
        "id" to e.id, "name" to e.name, "username" to me.username, "phone" to e.phone, "department" to e.department,
        "role" to me.roles.firstOrNull(), "img" to e.img, "position" to e.position, "dutie" to e.dutie,
        "payment_type" to e.paymentType, "balance" to e.balance, "salary_visible" to e.salaryVisible,
        "salary" to e.salary?.takeIf { e.salaryVisible },
        "employee_tarification_logs" to st.workLogs.filter { it.employeeId == e.id && inRange(it.date) }.map { w ->
            val order = st.orders.getValue(w.orderId)
            val model = st.models.getValue(order.modelId)
            val t = st.tarifications.getValue(w.tarificationId)
            obj(
                "id" to w.id, "date" to w.date, "quantity" to w.quantity, "amount_earned" to (w.quantity * t.summa).toString(),
                "order" to obj("id" to order.id, "name" to order.name), "model" to obj("id" to model.id, "name" to model.name),
                "submodel" to model.submodels.firstOrNull { it.id == order.submodelId }?.let { obj("id" to it.id, "name" to it.name) },
                "tarification" to obj("id" to t.id, "name" to t.name, "code" to t.code, "second" to t.second.toString(), "summa" to t.summa.toString()),
            )
        },
        "attendances" to st.attendance.filter { it.employeeId == e.id && inRange(it.date) }.map {
            obj(
                "date" to it.date, "check_in" to it.checkIn, "check_out" to it.checkOut,
                "check_in_image" to it.checkInImage?.let { path -> "http://${ex.requestHeaders.getFirst("Host")}/$path" }, "check_out_image" to null, "status" to if (it.checkIn != null) "present" else "absent",
            )
        },
        "salary_payments" to st.salaryPayments.filter { it.employeeId == e.id && inRange(it.at) }.map {
            obj("id" to it.id, "amount" to it.amount, "date" to it.at.take(10), "comment" to it.comment)
        },
        "group_changes" to st.groupChanges.filter { it.employeeId == e.id && it.at.take(10) <= to }.map {
            obj(
                "id" to it.id, "created_at" to st.iso(it.at),
                "old_department" to it.oldDepartment?.let { n -> obj("name" to n) }, "new_department" to it.newDepartment?.let { n -> obj("name" to n) },
                "old_group" to it.oldGroup?.let { n -> obj("name" to n) }, "new_group" to it.newGroup?.let { n -> obj("name" to n) },
            )
        },
        "salary_changes" to st.salaryChanges.filter { it.employeeId == e.id && it.at.take(10) <= to }.map {
            obj("id" to it.id, "created_at" to st.iso(it.at), "old_salary" to it.old, "new_salary" to it.new)
        },
    )
}

private fun Call.photos(employeeId: Int): JsonElement {
    if (employeeId !in st.employees) throw HttpError(404, "Xodim topilmadi")
    return JsonArray(st.photos.filter { it.employeeId == employeeId }.sortedWith(compareBy({ it.order }, { it.id })).map { photoJson(it) })
}

private fun photoJson(p: Photo) = obj("id" to p.id, "path" to p.path, "is_primary" to p.primary, "order" to p.order)

private fun Call.uploadPhoto(): JsonElement {
    val file = file("photo")
    validate("photo" to ("Rasm yuklanmagan".takeIf { file == null } ?: "Faqat rasm yuklanadi".takeIf { file!!.contentType?.startsWith("image/") != true }))
    val mine = st.photos.filter { it.employeeId == me.employeeId }
    val id = st.nextId()
    val path = "storage/photos/$id.jpg"
    st.media[path] = Media(file!!.bytes, file.contentType!!)
    val photo = Photo(id, me.employeeId, path, primary = mine.none { it.primary }, order = (mine.maxOfOrNull { it.order } ?: 0) + 1)
    st.photos += photo
    if (photo.primary) employee.img = path
    status = 201
    return photoJson(photo)
}

private fun Call.myPhoto(id: Int) = st.photos.firstOrNull { it.id == id && it.employeeId == me.employeeId } ?: throw HttpError(404, "Rasm topilmadi")

private fun Call.primaryPhoto(): JsonElement {
    val photo = myPhoto(param(0))
    st.photos.filter { it.employeeId == me.employeeId }.forEach { it.primary = it === photo }
    employee.img = photo.path
    return obj("message" to "Asosiy rasm o'zgartirildi")
}

private fun Call.deletePhoto(): JsonElement {
    val photo = myPhoto(param(0))
    st.photos.remove(photo)
    if (photo.primary) {
        val next = st.photos.filter { it.employeeId == me.employeeId }.minByOrNull { it.order }
        next?.primary = true
        employee.img = next?.path ?: "storage/employees/${me.employeeId}.jpg"
    }
    return obj("message" to "Rasm o'chirildi")
}

private fun Call.topEarners(): JsonElement {
    val date = query["date"]?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
    validate("date" to "Sana yyyy-MM-dd ko'rinishida bo'lishi kerak".takeIf { query["date"] != null && date == null })
    val day = (date ?: st.today).toString()
    val earners = st.workLogs.filter { it.date == day && st.employees.getValue(it.employeeId).branchId == employee.branchId }
        .groupBy { it.employeeId }
        .map { (employeeId, logs) ->
            val e = st.employees.getValue(employeeId)
            val works = logs.groupBy { it.tarificationId }.map { (tarificationId, list) ->
                val t = st.tarifications.getValue(tarificationId)
                val quantity = list.sumOf { it.quantity }
                obj(
                    "tarification_id" to t.id, "tarification_category" to st.seed.categories.firstOrNull { it.id == t.categoryId }?.let { obj("id" to it.id, "name" to it.name) },
                    "operation" to t.name, "second" to t.second.toString(), "code" to t.code, "quantity" to quantity, "earned" to (quantity * t.summa).toString(),
                )
            }
            val total = logs.sumOf { it.quantity * st.tarifications.getValue(it.tarificationId).summa }
            total to obj("employee_id" to e.id, "employee_name" to e.name, "image" to e.img, "group" to e.group, "total_earned" to total, "works" to works)
        }
        .sortedByDescending { it.first }.take(10).map { it.second }
    return obj("date" to day, "top_earners" to earners)
}

private fun Call.fcmToken(): JsonElement {
    val token = field("fcm_token")?.trim()
    validate("fcm_token" to token.blank("Token kiritilmagan"))
    st.fcmTokens[me.id] = token!!
    return obj("message" to "Token saqlandi")
}

private fun Call.steps(): JsonElement {
    val (from, to) = range()
    val days = st.stepDays.filter { it.employeeId == me.employeeId && it.date in from..to }.sortedBy { it.date }
    return obj(
        "employee_id" to me.employeeId, "steps_total" to days.sumOf { it.steps }, "distance_km" to days.sumOf { it.km },
        "days" to days.map {
            obj("date" to it.date, "steps" to it.steps, "distance_km" to it.km, "points_count" to it.points, "first_at" to st.iso(it.firstAt), "last_at" to st.iso(it.lastAt))
        },
    )
}

/** Adds each valid location point to its day: steps, the distance from the day's last point, the count. */
private fun Call.locations(): JsonElement {
    val points = (body["points"] as? JsonArray).orEmpty()
    validate("points" to "Nuqtalar yuborilmagan".takeIf { points.isEmpty() })
    var saved = 0
    for (point in points) {
        val p = point as? JsonObject ?: continue
        val lat = p["lat"]?.jsonPrimitive?.content?.toDoubleOrNull()
        val lng = p["lng"]?.jsonPrimitive?.content?.toDoubleOrNull()
        val at = p["recorded_at"]?.jsonPrimitive?.content?.let { text ->
            runCatching { java.time.OffsetDateTime.parse(text).atZoneSameInstant(st.zone).toLocalDateTime() }
                .recoverCatching { LocalDateTime.parse(text.replace(' ', 'T')) }.getOrNull()
        }
        if (lat == null || lng == null || at == null) continue
        val date = at.toLocalDate().toString()
        val day = st.stepDays.firstOrNull { it.employeeId == me.employeeId && it.date == date }
            ?: StepDay(me.employeeId, date).also { st.stepDays += it }
        day.steps += p["steps"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
        if (day.lastLat != null) day.km += distanceKm(day.lastLat!!, day.lastLng!!, lat, lng)
        day.lastLat = lat
        day.lastLng = lng
        day.points++
        if (day.firstAt == null || at.toString() < day.firstAt!!) day.firstAt = at.toString()
        if (day.lastAt == null || at.toString() > day.lastAt!!) day.lastAt = at.toString()
        saved++
    }
    return obj("message" to "Saqlandi", "saved" to saved, "skipped" to points.size - saved)
}

private fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
    return 2 * 6371.0 * asin(sqrt(a))
}

private fun Call.usageLogs(): JsonElement {
    val logs = (body["logs"] as? JsonArray).orEmpty().filterIsInstance<JsonObject>().filter { it["package_name"] != null }
    validate("logs" to "Loglar yuborilmagan".takeIf { logs.isEmpty() })
    logs.forEach { st.usageLogs += me.id to it.toString() }
    return obj("message" to "Saqlandi", "count" to logs.size)
}

// endregion
