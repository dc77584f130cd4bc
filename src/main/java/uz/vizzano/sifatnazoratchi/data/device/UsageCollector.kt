package uz.vizzano.sifatnazoratchi.data.device

import android.app.usage.UsageStatsManager
import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import javax.inject.Inject
import uz.vizzano.sifatnazoratchi.data.device.remote.UsageLogDto

/**
 * Ilovalardan foydalanish vaqtini UsageStatsManager'dan o'qiydi (PACKAGE_USAGE_STATS ruxsati
 * kerak; ruxsat bo'lmasa ro'yxat bo'sh keladi).
 */
class UsageCollector @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /** [fromMs]–[toMs] oralig'ida oldingi planda bo'lgan har bir ilova uchun bitta log. */
    fun collect(fromMs: Long, toMs: Long): List<UsageLogDto> {
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
            ?: return emptyList()
        return manager.queryAndAggregateUsageStats(fromMs, toMs).values
            .filter { it.totalTimeInForeground >= MinForegroundMs }
            .map { stats ->
                UsageLogDto(
                    packageName = stats.packageName,
                    appName = appName(stats.packageName),
                    windowStart = Instant.ofEpochMilli(fromMs).toString(),
                    windowEnd = Instant.ofEpochMilli(toMs).toString(),
                    durationSeconds = (stats.totalTimeInForeground / 1000).toInt(),
                )
            }
    }

    private fun appName(packageName: String): String? = runCatching {
        val pm = context.packageManager
        pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
    }.getOrNull()

    private companion object {
        const val MinForegroundMs = 1_000L
    }
}
