/*
 * Turns an uncaught error into a text report, writes it to a file under the app's files directory,
 * and queues that file for sending as a Telegram message on one background thread. `report` writes
 * and queues, `send` posts the file and decides whether to delete it, and `flushPendingAsync`
 * resends whatever files are left over. `recentSignatures` is shared by every calling thread under
 * a lock, so the same error is reported at most once a minute.
 */
package uz.vizzano.sifatnazoratchi.core.crash

import android.content.Context
import android.os.Build
import android.util.Log
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Uncaught xato haqida hisobotni faylga saqlaydi va Telegram'ga yuboradi.
 * Yuborilmay qolgan hisobotlar keyingi ishga tushishda qayta jo'natiladi.
 */
class CrashReporter(
    private val context: Context,
    private val currentUser: () -> String?,
) {
    /**
     * One worker thread means sends run one at a time, in the order they were queued, and the
     * flush and new reports share that queue.
     */
    private val sender: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "crash-sender")
    }

    // Telegram bot tokeni va chat id'si bo'sh bo'lsa, hisobot yuborilmaydi.
    private val enabled: Boolean =
        "YOUR_TELEGRAM_BOT_TOKEN".isNotBlank() && "YOUR_TELEGRAM_CHAT_ID".isNotBlank()

    // Telegram uchun bir xil xatoni takror-takror yozmaslik: bir daqiqa ichida
    // bir marta xabar beramiz, keyingisi e'tiborsiz qoldiriladi.
    private val recentSignatures = LinkedHashMap<String, Long>()

    /**
     * The getter calls `mkdirs` on every access, so writes still work if the folder was removed.
     */
    private val dir: File
        get() = File(context.filesDir, "crash-reports").apply { mkdirs() }

    fun report(error: Throwable, threadName: String, recovered: Boolean) {
        if (!enabled) return
        try {
            // Exception class plus top stack frame, e.g. two NullPointerExceptions thrown from the
            // same line share one signature.
            val signature = "${error.javaClass.name}:${error.stackTrace.firstOrNull()}"
            val now = System.currentTimeMillis()
            // Locked because `report` can be called from the main thread and from any background
            // thread at once.
            synchronized(recentSignatures) {
                val last = recentSignatures[signature]
                // A report at t=0 is kept, one at t=30 000 ms is dropped, and one at t=61 000 ms
                // passes and resets the time.
                if (last != null && now - last < DuplicateWindowMs) return
                recentSignatures[signature] = now
            }

            // The millisecond time leads the name, so sorting by name in `flushPendingAsync` gives
            // write order for times with the same number of digits.
            val file = File(dir, "crash-$now-${signature.hashCode()}.txt")
            // The file is written before sending, so the report survives if the process dies
            // before the worker runs.
            file.writeText(buildMessage(error, threadName, recovered))
            sender.execute { send(file) }
        } catch (t: Throwable) {
            Log.e(Tag, "Hisobotni yozib bo'lmadi", t)
        }
    }

    /** Oldingi ishga tushishda yuborilmay qolgan hisobotlarni fon oqimida jo'natadi. */
    fun flushPendingAsync() {
        if (!enabled) return
        // `listFiles` returns null when the folder can't be listed, and then nothing is sent.
        sender.execute { dir.listFiles()?.sortedBy { it.name }?.forEach(::send) }
    }

    private fun send(file: File) {
        // The same file can be queued both by the flush and by `report`, and this check skips a
        // second send once it is deleted.
        if (!file.exists()) return
        try {
            val form = "chat_id=YOUR_TELEGRAM_CHAT_ID" +
                "&disable_web_page_preview=true" +
                "&text=" + URLEncoder.encode(file.readText(), "UTF-8")
            val url = URL("https://api.telegram.org/botYOUR_TELEGRAM_BOT_TOKEN/sendMessage")
            val conn = url.openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.connectTimeout = TimeoutMs
                conn.readTimeout = TimeoutMs
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                conn.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
                val code = conn.responseCode
                // On 5xx codes or on exceptions the file is kept and retried at the next flush.
                if (code in 200..299 || code in 400..499) file.delete() // 4xx — samarasiz, navbatda ushlab turmang
                if (code !in 200..299) Log.w(Tag, "Telegram javobi: $code")
            } finally {
                conn.disconnect()
            }
        } catch (t: Throwable) {
            Log.w(Tag, "Yuborilmadi, keyinroq qayta urinadi", t) // fayl o'chirilmaydi
        }
    }

    private fun buildMessage(error: Throwable, threadName: String, recovered: Boolean): String = buildString {
        appendLine("🔴 $AppName 3.1 (24)")
        appendLine(if (recovered) "Holat: ilova tiklandi — Bosh sahifaga qaytdi" else "Holat: ilova yopildi (xato ketma-ket takrorlandi)")
        // `runCatching` keeps a failing user lookup from losing the whole report.
        appendLine("Foydalanuvchi: ${runCatching { currentUser() }.getOrNull() ?: "kirilmagan"}")
        appendLine("Qurilma: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
        appendLine("Vaqt: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date())}")
        appendLine("Oqim: $threadName")
        appendLine()

        var current: Throwable? = error
        var depth = 0
        while (current != null && depth < MaxCauses) {
            if (depth > 0) append("\nCaused by: ")
            appendLine(current.toString())
            current.stackTrace.take(FramesPerCause).forEach { appendLine("  at $it") }
            // For example, 30 frames print 12 lines and then "... yana 18".
            val extra = current.stackTrace.size - FramesPerCause
            if (extra > 0) appendLine("  ... yana $extra")
            // `takeIf` stops a throwable that names itself as its cause, and `MaxCauses` caps
            // longer loops.
            current = current.cause?.takeIf { it !== current }
            depth++
        }
    }.take(TelegramLimit)

    private companion object {
        const val Tag = "CrashReporter"
        const val AppName = "SifatNazoratchi"
        const val TelegramLimit = 4000 // xabar matnining eng ko'p uzunligi
        const val MaxCauses = 4        // xato zanjirida necha daraja ichkariga kirish
        const val FramesPerCause = 12  // har bir sababdan nechta freymni ajratish
        const val DuplicateWindowMs = 60_000L
        const val TimeoutMs = 15_000
    }
}
