/*
 * Logs in as the default seed user through logIn, which already waits for the tab bar. It then
 * checks that the tab described as Braklar exists.
 */
package uz.vizzano.sifatnazoratchi

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun logsInAndShowsTabs() {
        compose.logIn()
        compose.onNodeWithContentDescription("Braklar").assertExists()
    }
}
