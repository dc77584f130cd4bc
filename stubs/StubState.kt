// Stand-in for the company's REST backend, for tests and the demo run: the in-memory data of
// StubServer, loaded at start from stubs/seed.json. Times in the seed are relative to today:
// "-2 09:30" is two days ago at 09:30, "90m" / "3h" is that long before now.
package uz.vizzano.sifatnazoratchi.stub

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import javax.imageio.ImageIO
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
class Named(val id: Int, val name: String)

@Serializable
class Role(val id: Int, val name: String, val description: String? = null, val segment: String? = null)

@Serializable
class User(
    val id: Int,
    val username: String,
    val password: String? = null,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("employee_id") val employeeId: Int,
    val roles: List<String> = emptyList(),
)

@Serializable
class WorkTemplate(
    @SerialName("order_id") val orderId: Int,
    @SerialName("tarification_id") val tarificationId: Int,
    val quantity: Int,
)

@Serializable
class Employee(
    val id: Int,
    val name: String,
    val phone: String? = null,
    val position: String? = null,
    val department: String? = null,
    val group: String? = null,
    @SerialName("branch_id") val branchId: Int,
    @SerialName("payment_type") val paymentType: String? = null,
    val salary: String? = null,
    val balance: String? = null,
    val dutie: String? = null,
    @SerialName("salary_visible") val salaryVisible: Boolean = true,
    val work: List<WorkTemplate> = emptyList(),
    /** Day offsets from today (-3 = three days ago) with no attendance and no work. */
    val absent: List<Int> = emptyList(),
    var img: String? = null,
)

@Serializable
class Model(val id: Int, val name: String, val submodels: List<Named> = emptyList())

@Serializable
class Tarification(
    val id: Int,
    val name: String,
    val code: String,
    val second: Int,
    val summa: Int,
    @SerialName("category_id") val categoryId: Int,
)

@Serializable
class Stage(@SerialName("tarification_id") val tarificationId: Int, var good: Int = 0)

@Serializable
class Order(
    val id: Int,
    val name: String,
    val status: String,
    val quantity: Int,
    @SerialName("branch_id") val branchId: Int,
    @SerialName("model_id") val modelId: Int,
    @SerialName("submodel_id") val submodelId: Int? = null,
    val stages: List<Stage> = emptyList(),
)

/** A failed piece (quality control of type "fail"); status "pending" until its fix is confirmed. */
@Serializable
class Defect(
    val id: Int,
    @SerialName("order_id") val orderId: Int,
    @SerialName("tarification_id") val tarificationId: Int,
    @SerialName("employee_id") val employeeId: Int,
    @SerialName("created_by") val createdBy: Int,
    val description: String? = null,
    var image: String? = null,
    var at: String,
    var status: String = "pending",
    @SerialName("fixed_employee_id") var fixedEmployeeId: Int? = null,
    @SerialName("fail_tarification_id") var failTarificationId: Int? = null,
)

class MoneyLog(val id: Int, val defectId: Int, val employeeId: Int, val amount: Int, val reason: String, val status: String)

/** A QC controller's payment for one checked piece (a "second check"); "active" unless reversed. */
@Serializable
class SecondCheck(
    val id: Int,
    @SerialName("user_id") val userId: Int,
    @SerialName("order_id") val orderId: Int? = null,
    val amount: Int,
    var at: String,
    val status: String = "active",
)

@Serializable
class MessageSeed(val from: Int, val at: String, val text: String, val masked: Boolean = false)

@Serializable
class Chat(
    val id: Int,
    val type: String,
    val name: String? = null,
    val image: String? = null,
    val creator: Int? = null,
    val members: MutableList<Int> = mutableListOf(),
    /** Members of a group who may only read. */
    @SerialName("read_only") val readOnly: MutableSet<Int> = mutableSetOf(),
    val messages: List<MessageSeed> = emptyList(),
) {
    val typing = mutableMapOf<Int, Boolean>()
}

class Message(
    val id: Int,
    val chatId: Int,
    val senderId: Int,
    val type: String,
    var content: String?,
    val filePath: String?,
    val replyTo: Int?,
    val forwardedFrom: Int?,
    val storyId: Int?,
    val masked: Boolean,
    val createdAt: String,
) {
    var updatedAt = createdAt
    var deleted = false
    val reactions = linkedMapOf<Int, String>()
    val readBy = linkedMapOf<Int, String>()
}

@Serializable
class Story(
    val id: Int,
    @SerialName("user_id") val userId: Int,
    var at: String,
    @SerialName("media_type") val mediaType: String = "image",
    val caption: String? = null,
    @SerialName("media_path") var mediaPath: String? = null,
    @SerialName("viewed_by") val viewedBy: List<Int> = emptyList(),
) {
    var deleted = false
    val views = linkedMapOf<Int, String>()
    val reactions = linkedMapOf<Int, String>()
}

@Serializable
class Photo(val id: Int, @SerialName("employee_id") val employeeId: Int, var path: String? = null, var primary: Boolean = false, val order: Int = 0)

@Serializable
class SalaryPayment(val id: Int, @SerialName("employee_id") val employeeId: Int, val amount: String, var at: String, val comment: String? = null)

@Serializable
class GroupChange(
    val id: Int,
    @SerialName("employee_id") val employeeId: Int,
    var at: String,
    @SerialName("old_department") val oldDepartment: String? = null,
    @SerialName("new_department") val newDepartment: String? = null,
    @SerialName("old_group") val oldGroup: String? = null,
    @SerialName("new_group") val newGroup: String? = null,
)

@Serializable
class SalaryChange(val id: Int, @SerialName("employee_id") val employeeId: Int, var at: String, val old: String, val new: String)

/** Steps of one employee on one day; location points sent by the device add to it. */
@Serializable
class StepDay(
    @SerialName("employee_id") val employeeId: Int,
    var date: String,
    var steps: Int = 0,
    var km: Double = 0.0,
    var points: Int = 0,
) {
    var firstAt: String? = null
    var lastAt: String? = null
    var lastLat: Double? = null
    var lastLng: Double? = null
}

class WorkLog(val id: Int, val employeeId: Int, val date: String, val orderId: Int, val tarificationId: Int, val quantity: Int)

class Attendance(val employeeId: Int, val date: String, val checkIn: String?, val checkOut: String?, val checkInImage: String? = null)

class Block(val blocker: Int, val blocked: Int, val at: String)

class Media(val bytes: ByteArray, val contentType: String)

@Serializable
class Seed(
    @SerialName("broadcast_key") val broadcastKey: String,
    @SerialName("broadcast_secret") val broadcastSecret: String,
    @SerialName("qc_rate") val qcRate: Int,
    @SerialName("app_version") val appVersion: AppVersion,
    @SerialName("complaint_handler") val complaintHandler: Int,
    val branches: List<Named>,
    val roles: List<Role>,
    val users: List<User>,
    val employees: List<Employee>,
    val categories: List<Named>,
    val models: List<Model>,
    val tarifications: List<Tarification>,
    val orders: List<Order>,
    val defects: List<Defect> = emptyList(),
    val fixes: List<Fix> = emptyList(),
    @SerialName("second_checks") val secondChecks: List<SecondCheck> = emptyList(),
    val chats: List<Chat> = emptyList(),
    val stories: List<Story> = emptyList(),
    val photos: List<Photo> = emptyList(),
    @SerialName("salary_payments") val salaryPayments: List<SalaryPayment> = emptyList(),
    @SerialName("group_changes") val groupChanges: List<GroupChange> = emptyList(),
    @SerialName("salary_changes") val salaryChanges: List<SalaryChange> = emptyList(),
    val steps: List<StepDay> = emptyList(),
)

/** The latest released app version, as the update check reads it. */
@Serializable
class AppVersion(
    @SerialName("version_code") var versionCode: Int,
    @SerialName("version_name") var versionName: String,
    var url: String,
)

@Serializable
class Fix(@SerialName("defect_id") val defectId: Int, @SerialName("employee_id") val employeeId: Int, @SerialName("tarification_id") val tarificationId: Int)

class StubState(val seed: Seed) {
    val zone: ZoneId = ZoneId.systemDefault()
    val today: LocalDate = LocalDate.now(zone)
    private var seq = 10_000

    val users = seed.users.toMutableList()
    val employees = seed.employees.associateBy { it.id }
    val tarifications = seed.tarifications.associateBy { it.id }
    val models = seed.models.associateBy { it.id }
    val orders = seed.orders.associateBy { it.id }
    val defects = mutableListOf<Defect>()
    val moneyLogs = mutableListOf<MoneyLog>()
    val secondChecks = seed.secondChecks.onEach { it.at = moment(it.at) }.toMutableList()
    val chats = seed.chats.associateBy { it.id }.toMutableMap()
    val messages = mutableListOf<Message>()
    val stories = seed.stories.onEach { it.at = moment(it.at) }.toMutableList()
    val photos = seed.photos.toMutableList()
    val salaryPayments = seed.salaryPayments.onEach { it.at = moment(it.at) }
    val groupChanges = seed.groupChanges.onEach { it.at = moment(it.at) }
    val salaryChanges = seed.salaryChanges.onEach { it.at = moment(it.at) }
    val stepDays = seed.steps.onEach { it.date = moment(it.date).take(10) }.toMutableList()
    val workLogs = mutableListOf<WorkLog>()
    val attendance = mutableListOf<Attendance>()
    val tokens = mutableMapOf<String, Int>()
    val blocks = mutableListOf<Block>()
    val fcmTokens = mutableMapOf<Int, String>()
    val usageLogs = mutableListOf<Pair<Int, String>>()
    val media = mutableMapOf<String, Media>()
    /** Paths of the media files served, in order. */
    val served = mutableListOf<String>()

    init {
        for (e in employees.values) e.img = placeholder("storage/employees/${e.id}.jpg", e.name, 160, 160)
        for (p in photos) p.path = placeholder("storage/photos/${p.id}.jpg", employees.getValue(p.employeeId).name, 480, 480)
        photos.filter { it.primary }.forEach { employees.getValue(it.employeeId).img = it.path }
        for (s in stories) {
            s.mediaPath = placeholder("storage/stories/${s.id}.jpg", s.caption ?: "Story", 360, 640)
            s.viewedBy.forEach { s.views[it] = s.at }
        }
        for (c in seed.chats) for (m in c.messages) {
            messages += Message(nextId(), c.id, m.from, "text", m.text, null, null, null, null, m.masked, moment(m.at))
        }
        // Seeded messages before today count as read by their chat's members; today's are unread.
        val yesterday = today.atStartOfDay().toString()
        for (m in messages) if (m.createdAt < yesterday) {
            chats.getValue(m.chatId).members.filter { it != m.senderId }.forEach { m.readBy[it] = m.createdAt }
        }
        for (d in seed.defects) {
            d.at = moment(d.at)
            d.image = placeholder("storage/defects/${d.id}.jpg", "Nuqson #${d.id}", 480, 360)
            addDefect(d)
        }
        for (f in seed.fixes) fix(defects.first { it.id == f.defectId }, f.employeeId, f.tarificationId)
        generateMonth()
    }

    fun nextId() = ++seq

    fun now(): String = LocalDateTime.now(zone).truncatedTo(ChronoUnit.MILLIS).toString()

    /** Resolves a seed time ("-2 09:30", "90m", "3h", "2026-11-02 10:00") to a local ISO date-time. */
    fun moment(text: String): String {
        val now = LocalDateTime.now(zone).truncatedTo(ChronoUnit.SECONDS)
        return when {
            text.endsWith("m") -> now.minusMinutes(text.dropLast(1).toLong())
            text.endsWith("h") -> now.minusHours(text.dropLast(1).toLong())
            text.startsWith("-") || text.startsWith("0 ") -> {
                val (day, time) = text.split(' ').let { it[0] to it.getOrElse(1) { "00:00" } }
                today.plusDays(day.toLong()).atTime(LocalTime.parse(time))
            }
            else -> LocalDateTime.parse(text.replace(' ', 'T'))
        }.toString()
    }

    /** A local ISO date-time as the server sends it: with the zone offset. */
    fun iso(local: String?): String? = local?.let { LocalDateTime.parse(it).atZone(zone).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME) }

    fun userOf(employeeId: Int) = users.firstOrNull { it.employeeId == employeeId }

    fun addDefect(d: Defect) {
        defects += d
        val t = tarifications.getValue(d.tarificationId)
        moneyLogs += MoneyLog(nextId(), d.id, d.employeeId, -t.summa, "Nuqson: ${t.name}", "active")
    }

    fun fix(d: Defect, employeeId: Int, tarificationId: Int) {
        d.status = "approved"
        d.fixedEmployeeId = employeeId
        d.failTarificationId = tarificationId
        val t = tarifications.getValue(tarificationId)
        moneyLogs += MoneyLog(nextId(), d.id, employeeId, t.summa, "Tuzatish: ${t.name}", "active")
    }

    /**
     * Work logs and attendance for every working day (Monday to Saturday) from the first day of
     * the previous month to today: each employee's work templates, with a quantity that varies
     * by day; on the employee's absent days, an attendance without check-in.
     */
    private fun generateMonth() {
        var day = today.withDayOfMonth(1).minusMonths(1)
        while (!day.isAfter(today)) {
            val offset = ChronoUnit.DAYS.between(today, day).toInt()
            if (day.dayOfWeek != DayOfWeek.SUNDAY) for (e in employees.values) {
                val date = day.toString()
                if (offset in e.absent) {
                    attendance += Attendance(e.id, date, null, null)
                    continue
                }
                val shift = (day.dayOfMonth * 7 + e.id * 3) % 20
                attendance += Attendance(
                    e.id, date,
                    "$date ${LocalTime.of(7, 50).plusMinutes(shift.toLong())}:00",
                    if (day == today) null else "$date ${LocalTime.of(18, 0).plusMinutes(shift.toLong())}:00",
                )
                for (w in e.work) {
                    workLogs += WorkLog(nextId(), e.id, date, w.orderId, w.tarificationId, w.quantity + (day.dayOfMonth + e.id) % 5 * 3)
                }
            }
            day = day.plusDays(1)
        }
    }

    /** A plain placeholder image (a coloured card, its colours taken from [caption]) stored under [path]. */
    fun placeholder(path: String, caption: String, width: Int, height: Int): String {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.getHSBColor((caption.hashCode() and 0xff) / 255f, 0.35f, 0.85f)
        g.fillRect(0, 0, width, height)
        g.color = Color.getHSBColor((caption.length % 12) / 12f, 0.5f, 0.6f)
        g.fillOval(width / 4, height / 2 - width / 4, width / 2, width / 2)
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "jpg", out)
        media[path] = Media(out.toByteArray(), "image/jpeg")
        return path
    }

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun load(file: File): StubState = StubState(json.decodeFromString(Seed.serializer(), file.readText()))
    }
}
