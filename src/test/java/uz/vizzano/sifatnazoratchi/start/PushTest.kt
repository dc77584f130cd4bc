/*
 * Checks PushMessagingService while MainActivity is open over a stored session. Messages are built
 * as RemoteMessage data maps and passed straight to onMessageReceived on a service built by
 * Robolectric; the shadow NotificationManager lists what was posted. A "qc_fail" message must post
 * a notification whose content intent carries its type as "push_type", and it must also be emitted
 * on the service's event bus. A "chat_message" adds no notification, and a new FCM token must
 * reach the server for user 1.
 */
package uz.vizzano.sifatnazoratchi.start

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.core.push.PushMessagingService
import uz.vizzano.sifatnazoratchi.core.push.PushType

/** Issue 13, job 1: with the app open, pushes become notifications (chat ones don't); new FCM tokens reach the server. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val stored = StoredSessionRule(host)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so every read queries the shadow again and sees notifications posted since the
     * last read.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Builds a message that carries only a data payload made from the given pairs.
     */
    private fun push(vararg data: Pair<String, String>) = RemoteMessage.Builder("x").setData(mapOf(*data)).build()

    @Test
    fun pushShowsNotificationOpeningItsTabButNotChatInForeground() {
        // Waiting for the home tab makes sure the app is in the foreground before the service is
        // created.
        compose.waitForSelectedTab("Asosiy")
        val service = Robolectric.buildService(PushMessagingService::class.java).create().get()
        service.onMessageReceived(push("type" to "qc_fail", "title" to "Brak", "body" to "Buyurtma #105", "qc_id" to "7"))

        val shown = notifications.single()
        // The content intent's saved extras show which tab a tap would open, through the same
        // push_type extra MainActivity reads at launch.
        assertEquals("qc_fail", shadowOf(shown.contentIntent).savedIntent.getStringExtra("push_type"))
        assertEquals(PushType.QcFail, service.eventBus.events.replayCache.single().type)

        service.onMessageReceived(push("type" to "chat_message", "title" to "Jasur", "chat_id" to "3"))
        // Still one notification: the chat message posted nothing while the app was open.
        assertEquals(1, notifications.size)
    }

    @Test
    fun newTokenIsSentToServer() {
        compose.waitForSelectedTab("Asosiy")
        val service = Robolectric.buildService(PushMessagingService::class.java).create().get()
        service.onNewToken("fcm-token-1")
        // The server state is read under its own lock because the upload runs off the test thread;
        // key 1 is the stored user's id.
        compose.waitUntil(20_000) { synchronized(host.server.state) { host.server.state.fcmTokens[1] } == "fcm-token-1" }
    }
}
