package uz.vizzano.sifatnazoratchi.start

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore
import uz.vizzano.sifatnazoratchi.logIn
import uz.vizzano.sifatnazoratchi.waitForText

/** Issue 6, job 4: logging out from the profile tab; the last username stays in the form. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun logoutFromProfileRevokesTokenAndPrefillsLastUsername() {
        compose.logIn()
        assertTrue(host.server.state.tokens.isNotEmpty())
        compose.onNode(tab("Profil")).performClick()
        compose.onNodeWithContentDescription("Menyu").performClick()
        compose.onNodeWithText("Hisobdan chiqish").performClick()

        compose.waitForText("Tizimga kirish")
        compose.onNode(hasSetTextAction() and hasText("dilnoza")).assertExists()
        compose.onNode(hasSetTextAction() and hasText("Parol")).assertExists()
        assertTrue(host.server.state.tokens.isEmpty())
        assertFalse(TokenStore(ApplicationProvider.getApplicationContext()).hasStoredToken())
    }
}
