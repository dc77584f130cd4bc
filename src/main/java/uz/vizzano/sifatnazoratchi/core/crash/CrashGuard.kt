package uz.vizzano.sifatnazoratchi.core.crash

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import kotlin.collections.ArrayDeque
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.core.push.AppForegroundState

/**
 * Global ushlov: istalgan oqimdagi qayta ishlanmagan xato ilovani "yopib
 * tashlamasin". Asosiy oqimdagi xato ushlanadi, loglanadi va foydalanuvchini
 * Bosh sahifaga qayta o'rnatadi. Fon oqimidagi xato esa ilovani qulatmaydi.
 */
object CrashGuard {
    private const val Tag = "CrashGuard"
    private const val MaxRecoveries = 3
    private const val RecoveryWindowMs = 10_000L
    // Qayta ochilgan asosiy ekranning o'zi darhol qulab qolsa, shu zahoti
    // takroriy `startActivity` havolanib ketmasligi uchun (tsikl xavfi).
    private const val RestartSettleMs = 1_500L

    private lateinit var app: Application
    private lateinit var reporter: CrashReporter
    /**
     * Timestamps of recent recoveries, oldest first; entries older than RecoveryWindowMs are
     * dropped before each check.
     */
    private val recoveries = ArrayDeque<Long>()
    private var lastRestartAt = 0L

    fun install(application: Application, reporter: CrashReporter) {
        app = application
        this.reporter = reporter

        // Oldingi ishga tushishda yuborilmay qolgan hisobotlarni ham jo'nat.
        reporter.flushPendingAsync()

        // Kept before replacing it, so main-thread errors that cannot be recovered still reach the
        // earlier handler.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            // Asosiy oqim xatolari quyidagi Looper tsiklida ushlanadi; bu yerga
            // faqat tiklab bo'lmaganlari yetib keladi — ularni oldingi ishlovchiga beramiz.
            if (thread === Looper.getMainLooper().thread) {
                previousHandler?.uncaughtException(thread, throwable)
                return@setDefaultUncaughtExceptionHandler
            }

            // Fon oqimidagi xato: ilova tiriklikka qaytaveradi, faqat ma'lumot yig'amiz.
            Log.e(Tag, "Fon oqimida xato: ${thread.name}", throwable)
            reporter.report(throwable, thread.name, recovered = true)
            // Ilova ekranda bo'lsa, foydalanuvchini Bosh sahifaga qaytarib qo'yamiz.
            Handler(Looper.getMainLooper()).post {
                if (AppForegroundState.isForeground) restartToHome()
            }
        }

        // Asosiy oqimdagi xato `Looper.loop()` dan tashqariga chiqadi; uni shu yerda
        // ushlab, tsiklni qayta ishga tushiramiz.
        Handler(Looper.getMainLooper()).post {
            // Looper.loop() here only ends by throwing; calling it again keeps the main thread
            // handling messages after an error.
            while (true) {
                try {
                    Looper.loop()
                } catch (t: Throwable) {
                    if (!recover(t)) {
                        reporter.report(t, threadName = "main", recovered = false)
                        // Rethrowing leaves this loop and reaches the default handler, which
                        // passes it to previousHandler.
                        throw t
                    }
                }
            }
        }
    }

    private fun recover(error: Throwable): Boolean {
        Log.e(Tag, "Asosiy oqimda xato — tiklanmoqda", error)

        val now = SystemClock.elapsedRealtime()
        // Errors within 1.5 s of a restart are swallowed without another restart and are not
        // counted toward MaxRecoveries.
        if (now - lastRestartAt < RestartSettleMs) {
            // Takroriy ishga tushishning o'zi emas, balki allaqachon qayta ochilgan
            // ekranning keyingi frame xatosi — qayta ishga tushiravermay, yutib yuboramiz.
            reporter.report(error, threadName = "main", recovered = true)
            return true
        }

        while (recoveries.isNotEmpty() && now - recoveries.first() > RecoveryWindowMs) {
            recoveries.removeFirst()
        }
        // For example, recoveries at 0 s, 4 s and 8 s mean an error at 9 s gives up; at 11 s the
        // first entry has expired and recovery goes ahead.
        if (recoveries.size >= MaxRecoveries) {
            // Qisqa vaqt ichida juda ko'p xato: cheksiz tsiklning oldini olish uchun
            // tiklashdan voz kechamiz.
            return false
        }

        recoveries.addLast(now)
        reporter.report(error, threadName = "main", recovered = true)
        restartToHome()
        return true
    }

    private fun restartToHome() {
        // Set before startActivity so that an error while the screen is opening falls inside the
        // settle window.
        lastRestartAt = SystemClock.elapsedRealtime()
        val intent = Intent(app, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // A failed start is only logged; recover still reports success.
        try {
            app.startActivity(intent)
        } catch (t: Throwable) {
            Log.e(Tag, "Qayta ochib bo'lmadi", t)
        }
    }
}
