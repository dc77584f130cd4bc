/*
 * Launches MainActivity with a fresh host and no stored session, and waits up to 20 seconds for
 * the login title. It then checks that the login button exists and prints the semantics tree.
 */
package uz.vizzano.sifatnazoratchi

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: the stand-in server, then the app as Android starts it
 * (SifatNazoratchiApp, then MainActivity). Prints what the first screen holds.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Order 0 runs before the compose rule launches the activity, so the server and the URL are
     * ready first.
     */
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnLoginScreenWithoutStoredSession() {
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Tizimga kirish").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Kirish").assertExists()
        // The unmerged tree lists every child node separately.
        println(compose.onRoot(useUnmergedTree = true).printToString())
    }
}
