/*
 * Two Robolectric tests of MainActivity's navigation. NavigationTest visits every bottom tab and
 * then sends back presses through the activity's OnBackPressedDispatcher, checking three steps.
 * From another tab, back returns to "Asosiy" with no toast; the first back on "Asosiy" shows an
 * exit hint toast; only the second one finishes the activity. PushIntentTabTest starts the
 * activity over a stored session with a "push_type" extra and checks that the launch intent and a
 * later onNewIntent both select the matching tab.
 */
package uz.vizzano.sifatnazoratchi.start

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.logIn

/** Issue 6, job 5: tabs, back to Home, back twice to exit. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun tabsSwitchBackGoesHomeAndTwoBacksOnHomeExit() {
        compose.logIn()
        // Each click waits for the selection to take effect before the next one, so a slow switch
        // cannot let a later tab's check pass early.
        for (label in listOf("Braklar", "Chat", "Reyting", "Profil")) {
            compose.onNode(tab(label)).performClick()
            compose.waitForSelectedTab(label)
        }
        // Back presses go through the dispatcher on the UI thread, so every registered callback
        // runs as it would for a hardware back.
        val back = { compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() } }
        back()
        compose.waitForSelectedTab("Asosiy")
        // No toast yet: leaving a non-home tab must not count as the first of the two exit
        // presses.
        assertEquals(null, ShadowToast.getTextOfLatestToast())

        back()
        compose.waitForIdle()
        assertEquals("Chiqish uchun yana bir marta bosing", ShadowToast.getTextOfLatestToast())
        // After the first press on home the activity is still alive; only the second press
        // finishes it.
        assertFalse(compose.activity.isFinishing)
        back()
        compose.waitForIdle()
        assertTrue(compose.activity.isFinishing)
    }
}

/** Issue 6, job 5: a push's `push_type` opens its tab, at launch and as a new intent. */
@RunWith(RobolectricTestRunner::class)
class PushIntentTabTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val stored = StoredSessionRule(host)
    /**
     * An empty compose rule lets the test launch the activity itself with a custom intent instead
     * of the default launch.
     */
    @get:Rule(order = 2) val compose = createEmptyComposeRule()

    @Test
    fun pushTypeExtraOpensMatchingTab() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val intent = Intent(context, MainActivity::class.java).putExtra("push_type", "qc_fail")
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            compose.waitForSelectedTab("Braklar")
            scenario.onActivity {
                // The new intent copies the launch intent and overrides the extra, so only
                // push_type differs: "qc_fail" must select "Braklar" and "chat_message" must
                // select "Chat".
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(intent).putExtra("push_type", "chat_message"))
            }
            compose.waitForSelectedTab("Chat")
        }
    }
}
