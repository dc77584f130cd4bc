/*
 * Shared helpers for the start tests: a rule that fakes a remembered session, and two matchers for
 * the bottom bar. StoredSessionRule writes the same token into the server's token map and into
 * TokenStore, so the app's first request with it is accepted. tab() and waitForSelectedTab() find
 * a tab by its content description together with the Tab role, which keeps it apart from other
 * nodes that carry the same text.
 */
package uz.vizzano.sifatnazoratchi.start

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore
import uz.vizzano.sifatnazoratchi.domain.auth.AuthUser

/**
 * Leaves in the app's store what an earlier run's login with "Meni eslab qol" leaves: the seed
 * user dilnoza and a token the stand-in accepts. Order it after [AppHostRule], before the activity.
 */
class StoredSessionRule(private val host: AppHostRule) : ExternalResource() {
    override fun before() {
        // Maps the token to user id 1, which matches the id in the saved AuthUser.
        host.server.state.tokens[Token] = 1
        val store = TokenStore(ApplicationProvider.getApplicationContext())
        // The store calls run inside runBlocking, so both writes finish before before() returns
        // and the activity starts.
        runBlocking {
            store.saveToken(Token, remember = true)
            store.saveUser(AuthUser(1, "dilnoza", true, 1, "otk", listOf("otk"), "Dilnoza Yusupova", null, null, 1), remember = true)
        }
    }

    private companion object {
        const val Token = "stored-session-token"
    }
}

/** The bottom-bar tab labelled [label]. */
fun tab(label: String): SemanticsMatcher =
    hasContentDescription(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

/** Waits until the tab labelled [label] is the selected one. */
fun ComposeTestRule.waitForSelectedTab(label: String) {
    // Polls for up to 20 s; a node that is both this tab and selected exists only once the switch
    // has been applied.
    waitUntil(20_000) { onAllNodes(tab(label) and isSelected()).fetchSemanticsNodes().isNotEmpty() }
}
