/*
 * Compose test helpers written as extensions on the activity rule. The wait helpers poll the
 * semantics tree, or the server's served paths, until a condition holds. logIn combines them into
 * one login flow. Each wait fails with a timeout after 20 seconds by default.
 */
package uz.vizzano.sifatnazoratchi

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.rules.ActivityScenarioRule

/**
 * Matches the type that createAndroidComposeRule<A>() returns, so these extensions apply to the
 * rules in the tests.
 */
typealias AppComposeRule<A> = AndroidComposeTestRule<ActivityScenarioRule<A>, A>

/** Waits (up to [timeoutMs]) until a node with [text] exists. */
fun <A : ComponentActivity> AppComposeRule<A>.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) {
    // With substring false, the whole node text must equal text.
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
}

/** Waits (up to [timeoutMs]) until no node with [text] exists. */
fun <A : ComponentActivity> AppComposeRule<A>.waitForGone(text: String, timeoutMs: Long = 20_000) {
    // Exact match only: a node whose text merely contains text does not keep it waiting.
    waitUntil(timeoutMs) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
}

/**
 * Waits until the screen's indexed list, scrolled to its top, shows [text]: what loads meanwhile may
 * land above the first item or scroll the list away from the top.
 */
fun <A : ComponentActivity> AppComposeRule<A>.waitAtTopFor(text: String) = waitUntil(text, 20_000) {
    // runCatching ignores a screen with no scrollable list, or with more than one, which makes
    // onNode throw. The text check still runs on each poll.
    runCatching { onNode(hasScrollToIndexAction()).performScrollToIndex(0) }
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
}

/** Waits until the nodes matching [matcher] exist. */
fun <A : ComponentActivity> AppComposeRule<A>.waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 20_000) {
    // Unmerged, so a child's own properties are matched, unlike the merged tree that the text
    // helpers search.
    waitUntil(timeoutMs) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
}

/** Waits until the stand-in has served the media file [path]; the image loader asks for it as the screen's clock moves on. */
fun <A : ComponentActivity> AppComposeRule<A>.waitForServed(host: AppHostRule, path: String) = waitUntil("$path served", 20_000) {
    // Each poll moves the test clock forward by 100 ms, letting time-driven work advance. served
    // is read while holding the state object's monitor.
    mainClock.advanceTimeBy(100)
    synchronized(host.server.state) { path in host.server.state.served }
}

/** Fills the login form (seed user: an inspector of the Chilonzor branch) and waits for the tab bar. */
fun <A : ComponentActivity> AppComposeRule<A>.logIn(username: String = "dilnoza", password: String = "otk12345") {
    waitForText("Tizimga kirish")
    // The login field: the one not marked as a password (its label gives way to a remembered username).
    onNode(hasSetTextAction() and !SemanticsMatcher.keyIsDefined(SemanticsProperties.Password)).performTextReplacement(username)
    // Typed rather than replaced, so this expects an empty password field.
    onNode(hasSetTextAction() and hasText("Parol", substring = true)).performTextInput(password)
    onNodeWithText("Kirish").performClick()
    // The Asosiy tab's text marks the login as done.
    waitForText("Asosiy")
}
