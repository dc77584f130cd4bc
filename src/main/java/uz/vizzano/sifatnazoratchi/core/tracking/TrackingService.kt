package uz.vizzano.sifatnazoratchi.core.tracking

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import uz.vizzano.sifatnazoratchi.data.device.StepCounter
import uz.vizzano.sifatnazoratchi.data.device.TrackingRepository

/**
 * Ish vaqtida joylashuvni (va qadam farqini) yozib boradigan foreground xizmat. Har bir yangi nuqta
 * navbatga yoziladi va navbat serverga yuboriladi.
 */
@AndroidEntryPoint(Service::class)
class TrackingService : Hilt_TrackingService() {

    @Inject lateinit var repository: TrackingRepository

    @Inject lateinit var stepCounter: StepCounter

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val uploadLock = Mutex()

    private val listener = LocationListener { location: Location ->
        scope.launch {
            repository.record(location)
            uploadLock.withLock { repository.upload() }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    @SuppressLint("MissingPermission")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(ChannelId, NotificationManager.IMPORTANCE_LOW).setName("Kuzatuv").build(),
        )
        val notification = NotificationCompat.Builder(this, ChannelId)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle("Sifat Nazoratchi")
            .setContentText("Ish vaqti kuzatuvi yoqilgan")
            .setOngoing(true)
            .build()
        ServiceCompat.startForeground(this, NotificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        stepCounter.start()
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        manager.removeUpdates(listener)
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { manager.isProviderEnabled(it) }
            .forEach { manager.requestLocationUpdates(it, IntervalMs, MinDistanceM, listener, mainLooper) }
        return START_STICKY
    }

    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(listener)
        stepCounter.stop()
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val ChannelId = "tracking"
        private const val NotificationId = 7001
        private const val IntervalMs = 60_000L
        private const val MinDistanceM = 10f

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, TrackingService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, TrackingService::class.java))
        }
    }
}
