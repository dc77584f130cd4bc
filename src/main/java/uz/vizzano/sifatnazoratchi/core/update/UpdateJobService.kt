package uz.vizzano.sifatnazoratchi.core.update

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import uz.vizzano.sifatnazoratchi.core.network.ApiBaseUrl
import uz.vizzano.sifatnazoratchi.core.network.toAbsoluteMediaUrl

/**
 * Kuniga bir marta serverdan eng so'nggi versiyani so'raydi; yangirog'i bo'lsa APK ni yuklab oladi
 * va [state] orqali [UpdatePrompt] ga beradi.
 */
class UpdateJobService : JobService() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var work: Job? = null

    override fun onStartJob(params: JobParameters): Boolean {
        work = scope.launch {
            val ok = runCatching { check(applicationContext) }.isSuccess
            jobFinished(params, !ok)
        }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        work?.cancel()
        return true
    }

    companion object {
        private const val JobId = 4021

        private val client = OkHttpClient()
        private val json = Json { ignoreUnknownKeys = true }
        private val _state = MutableStateFlow<UpdateState>(UpdateState.Idle)
        val state: StateFlow<UpdateState> = _state.asStateFlow()

        /** Tarmoq bor paytda kunlik tekshiruvni rejalashtiradi (takroriy chaqiruv o'rnini bosadi). */
        fun schedule(context: Context) {
            val job = JobInfo.Builder(JobId, ComponentName(context, UpdateJobService::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(TimeUnit.DAYS.toMillis(1))
                .build()
            (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
        }

        /** Versiyani so'raydi; yangisi bo'lsa yuklab oladi. Bir xil yoki eskisi — hech narsa. */
        internal fun check(context: Context) {
            if (_state.value != UpdateState.Idle) return
            val info = client.newCall(Request.Builder().url(ApiBaseUrl + "app/version").build()).execute().use { response ->
                check(response.isSuccessful) { "HTTP ${response.code}" }
                json.decodeFromString(UpdateInfo.serializer(), response.body!!.string())
            }
            val current = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
            if (info.versionCode <= current) return
            val file = apkFile(context)
            _state.value = UpdateState.Downloading(info, 0)
            try {
                client.newCall(Request.Builder().url(info.url.toAbsoluteMediaUrl()!!).build()).execute().use { response ->
                    check(response.isSuccessful) { "HTTP ${response.code}" }
                    val body = response.body!!
                    val total = body.contentLength()
                    file.outputStream().use { out ->
                        val input = body.byteStream()
                        val buffer = ByteArray(64 * 1024)
                        var read = 0L
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            read += n
                            if (total > 0) _state.value = UpdateState.Downloading(info, (read * 100 / total).toInt())
                        }
                    }
                }
            } catch (e: Exception) {
                _state.value = UpdateState.Idle
                throw e
            }
            _state.value = UpdateState.Ready(info)
        }

        internal fun apkFile(context: Context): File =
            File(context.cacheDir, "updates").apply { mkdirs() }.resolve("update.apk")

        internal fun onInstallStarted(info: UpdateInfo) {
            _state.value = UpdateState.Installing(info)
        }

        internal fun onInstallDismissed(info: UpdateInfo) {
            _state.value = UpdateState.Ready(info)
        }
    }
}
