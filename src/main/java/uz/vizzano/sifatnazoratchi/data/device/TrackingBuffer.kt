package uz.vizzano.sifatnazoratchi.data.device

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import uz.vizzano.sifatnazoratchi.data.device.remote.DeviceLocationDto

/**
 * Yuborilmagan joylashuv nuqtalari navbati; SharedPreferences'da JSON ro'yxat sifatida saqlanadi,
 * shuning uchun tarmoq yo'qligida yoki jarayon o'lganda yo'qolmaydi.
 */
class TrackingBuffer @Inject constructor(
    @ApplicationContext private val context: Context,
    private val json: Json,
) {
    private val prefs by lazy { context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE) }
    private val serializer = ListSerializer(DeviceLocationDto.serializer())

    /** Navbatdagi barcha nuqtalar (eskisi birinchi). Buzilgan yozuv bo'sh ro'yxat bo'ladi. */
    @Synchronized
    fun points(): List<DeviceLocationDto> = prefs.getString(KeyPoints, null)
        ?.let { runCatching { json.decodeFromString(serializer, it) }.getOrNull() }
        .orEmpty()

    /** Nuqtani oxiriga qo'shadi; [MaxPoints] dan oshsa eng eskilari tashlanadi. */
    @Synchronized
    fun add(point: DeviceLocationDto) = write((points() + point).takeLast(MaxPoints))

    /** Yuborilgan birinchi [count] nuqtani olib tashlaydi. */
    @Synchronized
    fun remove(count: Int) = write(points().drop(count))

    private fun write(points: List<DeviceLocationDto>) {
        prefs.edit().putString(KeyPoints, json.encodeToString(serializer, points)).apply()
    }

    private companion object {
        const val PrefsName = "tracking_buffer"
        const val KeyPoints = "points"
        const val MaxPoints = 1_000
    }
}
