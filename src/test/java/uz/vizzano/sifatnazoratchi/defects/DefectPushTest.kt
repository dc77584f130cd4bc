/*
 * Checks that a data-only push of type "qc_fail" makes the open defects list reload without a
 * manual refresh. A pending defect is added on the server after the list has already loaded. Then
 * a PushMessagingService built and created by Robolectric receives the message on the UI thread.
 * The unfixed total rising to 5 and the new card reaching the top show that the reload happened.
 */
package uz.vizzano.sifatnazoratchi.defects

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.google.firebase.messaging.RemoteMessage
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.core.push.PushMessagingService
import uz.vizzano.sifatnazoratchi.waitAtTopFor
import uz.vizzano.sifatnazoratchi.waitForText

@RunWith(RobolectricTestRunner::class)
class DefectPushTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun qcFailPushReloadsUnfixedTab() {
        compose.openDefects()
        // Added after the first load, so the card can only appear through a reload that the push
        // triggers.
        host.server.state.addPendingDefect("Push orqali kelgan brak", "1m")

        val service = Robolectric.buildService(PushMessagingService::class.java).create().get()
        compose.runOnUiThread {
            service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf("type" to "qc_fail", "title" to "Yangi brak")).build())
        }

        // The list keeps its first card in place; the new one lands above it.
        compose.waitForText("5")
        compose.waitAtTopFor("Push orqali kelgan brak")
    }
}
