/*
 * Starts MainActivity after StoredSessionRule has saved a remembered token and user, and expects
 * the home tab to be selected with the "Tizimga kirish" login title absent.
 */
package uz.vizzano.sifatnazoratchi.start

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity

/** Issue 6, job 1: a remembered session opens the main screen without the login form. */
@RunWith(RobolectricTestRunner::class)
class SessionStartTest {
    @get:Rule(order = 0) val host = AppHostRule()
    /**
     * Order 1 writes the session after the host is ready but before the activity starts and reads
     * it.
     */
    @get:Rule(order = 1) val stored = StoredSessionRule(host)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun storedSessionOpensMainScreenWithTabBar() {
        compose.waitForSelectedTab("Asosiy")
        compose.onNodeWithText("Tizimga kirish").assertDoesNotExist()
    }
}
