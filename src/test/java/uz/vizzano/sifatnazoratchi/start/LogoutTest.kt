/*
 * Drives a full log-out and second login through the UI, checked against the server state that
 * AppHostRule exposes. The test first adds a second employee on another branch to the stored data
 * and logs in as the default user. It then opens the profile tab's menu, taps "Hisobdan chiqish",
 * and checks the login form, the server's token map and the local TokenStore. Finally it logs in
 * as "jasur" and checks that only that user's orders and profile appear, so screens or data left
 * over from the first session make it fail.
 */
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
import uz.vizzano.sifatnazoratchi.chat.stored
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore
import uz.vizzano.sifatnazoratchi.logIn
import uz.vizzano.sifatnazoratchi.stub.Employee
import uz.vizzano.sifatnazoratchi.waitForText

/** Issue 6, job 4: logging out from the profile tab; the last username stays in the form; the next user sees their own data. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    /**
     * Order 0 sets the host up before the compose rule launches MainActivity, so the activity
     * starts against prepared server state.
     */
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun logoutFromProfileRevokesTokenPrefillsLastUsernameAndTheNextUserSeesOwnData() {
        // Jasur works at the other branch, so his orders differ from Dilnoza's.
        host.stored {
            // The map is cast to a mutable map of Int to Employee so the test can insert a record;
            // the key 2 matches the Employee id.
            @Suppress("UNCHECKED_CAST")
            (employees as MutableMap<Int, Employee>)[2] = Employee(2, "Jasur Karimov", position = "OTK nazoratchisi", branchId = 2)
        }
        // logIn() with no argument signs in the default user; waiting for order "#101" makes sure
        // that user's data has loaded before the token check.
        compose.logIn()
        compose.waitForText("#101")
        // A non-empty token map shows the server issued a session token for this login; after
        // logout the same map must be empty.
        assertTrue(host.server.state.tokens.isNotEmpty())
        compose.onNode(tab("Profil")).performClick()
        compose.waitForText("Dilnoza Yusupova")
        compose.onNodeWithContentDescription("Menyu").performClick()
        compose.onNodeWithText("Hisobdan chiqish").performClick()

        compose.waitForText("Tizimga kirish")
        // Both lookups are limited to editable nodes: one must still hold the last username, and
        // the other is found by the text "Parol".
        compose.onNode(hasSetTextAction() and hasText("dilnoza")).assertExists()
        compose.onNode(hasSetTextAction() and hasText("Parol")).assertExists()
        // Logout must both revoke the token on the server and drop the locally stored one;
        // checking only the UI would miss either.
        assertTrue(host.server.state.tokens.isEmpty())
        assertFalse(TokenStore(ApplicationProvider.getApplicationContext()).hasStoredToken())

        // Order "#201" belongs to the second user's branch; neither "#101" nor the first user's
        // upper-case name may remain on screen.
        compose.logIn("jasur")
        compose.waitForText("#201")
        compose.onNodeWithText("#101").assertDoesNotExist()
        compose.onNodeWithText("DILNOZA YUSUPOVA").assertDoesNotExist()
        compose.onNode(tab("Profil")).performClick()
        compose.waitForText("Jasur Karimov")
        compose.onNodeWithText("Dilnoza Yusupova").assertDoesNotExist()
    }
}
