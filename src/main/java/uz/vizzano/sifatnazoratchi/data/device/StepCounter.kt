package uz.vizzano.sifatnazoratchi.data.device

import android.content.Context
import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Qurilmaning qadam sensorini (TYPE_STEP_COUNTER) boshqaradi.
 *
 * Sensor qurilma yoqilgandan beri jami qadamlar sonini qaytaradi. Oxirgi o‘qilgan jami
 * saqlanadi va [delta] undan beri o‘tgan farqni beradi.
 */
@Singleton
class StepCounter @Inject constructor(
    @ApplicationContext private val context: Context,
) : SensorEventListener {

    /**
     * Null when the service is missing. Then every call here does nothing, and isAvailable() is
     * false.
     */
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager

    private val sensor: Sensor? = sensorManager
        ?.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)

    /**
     * Written on the sensor callback thread and read by delta() from other threads.
     */
    @Volatile
    private var latestTotal: Long? = null

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE)
    }

    fun isAvailable(): Boolean = sensor != null

    /** Sensor tinglovchisini ro‘yxatdan o‘tkazadi. */
    fun start() {
        sensor?.let { sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
    }

    /**
     * Oxirgi chaqiruvdan beri qadamlar soni (hozirgi jami - oldingi saqlangan). Oldingi qiymat
     * saqlanmagan bo‘lsa — null; hozirgi jami saqlangandan kichik bo‘lsa — hozirgi jami.
     */
    fun delta(): Int? {
        // Until the first sensor event arrives, this returns null and leaves the stored total
        // unchanged.
        val latest = latestTotal ?: return null
        val last = prefs.getLong(KeyLastTotal, NoValue)
        // The new total is saved before the result is computed, so each step is counted once.
        // Stored 1000 and latest 1250 give 250. After a reboot, latest 40 < 1250 gives 40.
        prefs.edit().putLong(KeyLastTotal, latest).apply()
        return when {
            last == NoValue -> null           // birinchi o‘qish — farq yo‘q
            latest < last -> latest.toInt()   // hisoblagich qaytadan boshlangan (qurilma qayta yoqilgan)
            else -> (latest - last).toInt()   // oddiy farq
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // A null event or empty values array keeps the previous total. The float reading is
        // truncated to Long.
        latestTotal = event?.values?.firstOrNull()?.toLong() ?: return
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private companion object {
        const val PrefsName = "step_counter"
        const val KeyLastTotal = "last_total"
        const val NoValue = -1L
    }
}
