package uz.vizzano.sifatnazoratchi.data.device

import android.location.Location
import java.io.IOException
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore
import uz.vizzano.sifatnazoratchi.data.device.remote.DeviceApi
import uz.vizzano.sifatnazoratchi.data.device.remote.DeviceLocationDto
import uz.vizzano.sifatnazoratchi.data.device.remote.DeviceLocationsRequest
import uz.vizzano.sifatnazoratchi.data.device.remote.UsageLogsRequest

/**
 * Kuzatuv ma'lumotlarini yig'adi va yuboradi: joylashuv nuqtalari (qadam farqi bilan) avval
 * [TrackingBuffer]ga yoziladi, so'ng [upload] bilan [DeviceApi]ga paket qilib jo'natiladi;
 * ilovalardan foydalanish loglari ham [UsageIntervalMs] da bir marta yuboriladi.
 */
class TrackingRepository @Inject constructor(
    private val api: DeviceApi,
    private val buffer: TrackingBuffer,
    private val stepCounter: StepCounter,
    private val usageCollector: UsageCollector,
    private val tokenStore: TokenStore,
) {
    /** Oxirgi yuborilgan foydalanish oynasining oxiri; boshida — bugun yarim tun. */
    private var usageSentUntilMs: Long =
        LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** Bitta joylashuvni oxirgi o'qishdan beri qadamlar soni bilan navbatga qo'shadi. */
    fun record(location: Location) {
        buffer.add(
            DeviceLocationDto(
                lat = location.latitude,
                lng = location.longitude,
                accuracy = if (location.hasAccuracy()) location.accuracy else null,
                steps = stepCounter.delta(),
                recordedAt = Instant.ofEpochMilli(location.time).toString(),
            ),
        )
    }

    /**
     * Navbatdagi nuqtalarni yuboradi (muvaffaqiyatda navbatdan o'chiriladi) va vaqti kelgan
     * bo'lsa foydalanish loglarini. Sessiya (token) bo'lmasa hech narsa yuborilmaydi; tarmoq
     * xatosida ma'lumot keyingi safarga qoladi.
     */
    suspend fun upload() {
        if (tokenStore.getToken().isNullOrBlank()) return
        try {
            val points = buffer.points().take(BatchSize)
            if (points.isNotEmpty() && api.sendLocations(DeviceLocationsRequest(points)).isSuccessful) {
                buffer.remove(points.size)
            }
            val now = System.currentTimeMillis()
            if (now - usageSentUntilMs >= UsageIntervalMs) {
                val logs = usageCollector.collect(usageSentUntilMs, now)
                if (logs.isEmpty() || api.sendUsageLogs(UsageLogsRequest(logs)).isSuccessful) usageSentUntilMs = now
            }
        } catch (_: IOException) {
            // Tarmoq yo'q: navbat saqlanadi.
        }
    }

    private companion object {
        const val BatchSize = 200
        const val UsageIntervalMs = 15 * 60_000L
    }
}
