/*
 * Opens the terms page through the first link in the login form's text that contains "Foydalanish
 * shartlari". It then checks that the form is gone and that a back press through the dispatcher
 * brings it back without the terms heading.
 */
package uz.vizzano.sifatnazoratchi.start

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performFirstLinkClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.waitForText

/** Issue 6, job 3: the terms page opens from the login form; back returns to the form. */
@RunWith(RobolectricTestRunner::class)
class TermsTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun termsLinkOpensTermsAndBackReturnsToForm() {
        compose.waitForText("Tizimga kirish")
        // substring = true because the link sits inside a longer sentence; performFirstLinkClick
        // taps the first link in that text.
        compose.onNodeWithText("Foydalanish shartlari", substring = true).performFirstLinkClick()
        compose.waitForText("Foydalanish shartlari")
        compose.onNodeWithText("Tizimga kirish").assertDoesNotExist()

        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("Tizimga kirish")
        compose.onNodeWithText("Foydalanish shartlari").assertDoesNotExist()
    }
}
