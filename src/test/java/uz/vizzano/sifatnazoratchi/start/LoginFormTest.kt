/*
 * Login screen tests. They type into the two text fields, told apart by whether the field carries
 * the Password semantics key. The first test runs through the client-side checks (a short
 * password, and an empty username that disables Kirish) and then a server rejection. The second
 * shows the password, logs in with remember-me off, and expects a session on the server but no
 * token stored on the device.
 */
package uz.vizzano.sifatnazoratchi.start

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore
import uz.vizzano.sifatnazoratchi.waitForText

/** Issue 6, job 2: the login form's messages, show/hide password and remember-me. */
@RunWith(RobolectricTestRunner::class)
class LoginFormTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val password = hasSetTextAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.Password)
    private val username = hasSetTextAction() and !SemanticsMatcher.keyIsDefined(SemanticsProperties.Password)

    /**
     * Matches the field's displayed text. A hidden password shows one bullet per character, so
     * otk12345 shows eight.
     */
    private fun shows(text: String) = SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString(text))

    @Test
    fun shortPasswordEmptyFieldAndWrongPasswordShowTheirMessages() {
        compose.waitForText("Tizimga kirish")
        compose.onNode(username).performTextReplacement("dilnoza")
        compose.onNode(password).performTextReplacement("12345")
        compose.onNodeWithText("Kirish").performClick()
        compose.waitForText("Parol kamida 6 ta belgidan iborat bo'lsin")

        compose.onNode(username).performTextReplacement("")
        // An empty username disables the button instead of showing a message.
        compose.onNodeWithText("Kirish").assertIsNotEnabled()

        compose.onNode(username).performTextReplacement("dilnoza")
        compose.onNode(password).performTextReplacement("noto-gri-parol")
        compose.onNodeWithText("Kirish").performClick()
        compose.waitForText("Login yoki parol noto'g'ri")
        // The server holds no token, so neither failed attempt opened a session.
        assertTrue(host.server.state.tokens.isEmpty())
    }

    @Test
    fun showsPasswordAndKeepsNoSessionWithoutRememberMe() {
        compose.waitForText("Tizimga kirish")
        compose.onNode(username).performTextReplacement("dilnoza")
        compose.onNode(password).performTextReplacement("otk12345")
        compose.onNode(password).assert(shows("••••••••"))
        compose.onNodeWithContentDescription("Parolni ko'rsatish").performClick()
        compose.onNode(password).assert(shows("otk12345"))

        // This click leaves remember-me off, as the stored-token check below expects.
        compose.onNodeWithText("Meni eslab qol").performClick()
        compose.onNodeWithText("Kirish").performClick()
        compose.waitForSelectedTab("Asosiy")
        assertEquals(1, host.server.state.tokens.size)
        // The server has one session, but the device keeps no token.
        assertFalse(TokenStore(ApplicationProvider.getApplicationContext()).hasStoredToken())
    }
}
