package uz.vizzano.sifatnazoratchi.core.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import uz.vizzano.sifatnazoratchi.data.push.PushRepository

/**
 * Receives Firebase messages and new FCM tokens.
 *
 * Token upload is handed to a scope owned by the service.
 */
@AndroidEntryPoint(FirebaseMessagingService::class)
class PushMessagingService : Hilt_PushMessagingService() {

    /**
     * Hilt fills these fields in onCreate, so they are usable in the callbacks but not in the
     * constructor.
     */
    @Inject lateinit var eventBus: PushEventBus

    @Inject lateinit var notifier: PushNotifier

    @Inject lateinit var repository: PushRepository

    // SupervisorJob so one failed token upload does not cancel later ones.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onMessageReceived(message: RemoteMessage) {
        val push = PushMessage.from(message.data)
        // A chat push on a foregrounded app should not become a tray item.
        if (!push.type.isChat || !AppForegroundState.isForeground) {
            // Non-chat pushes are always shown; chat pushes only while no activity is started.
            notifier.show(push)
        }
        // Foreground screens react live to every push except chat.
        if (!push.type.isChat) eventBus.publish(push)
    }

    override fun onNewToken(token: String) {
        // Runs on Dispatchers.IO so the callback returns without waiting for the upload.
        scope.launch { repository.onNewToken(token) }
    }
}
