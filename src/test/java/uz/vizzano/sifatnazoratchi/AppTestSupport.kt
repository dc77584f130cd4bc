package uz.vizzano.sifatnazoratchi

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.rules.ActivityScenarioRule

typealias AppComposeRule<A> = AndroidComposeTestRule<ActivityScenarioRule<A>, A>

/** Waits (up to [timeoutMs]) until a node with [text] exists. */
fun <A : ComponentActivity> AppComposeRule<A>.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) {
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
}

/** Waits until the nodes matching [matcher] exist. */
fun <A : ComponentActivity> AppComposeRule<A>.waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 20_000) {
    waitUntil(timeoutMs) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
}

/** Fills the login form (seed user: an inspector of the Chilonzor branch) and waits for the tab bar. */
fun <A : ComponentActivity> AppComposeRule<A>.logIn(username: String = "dilnoza", password: String = "otk12345") {
    waitForText("Tizimga kirish")
    onNode(hasSetTextAction() and hasText("Login", substring = true)).performTextReplacement(username)
    onNode(hasSetTextAction() and hasText("Parol", substring = true)).performTextInput(password)
    onNodeWithText("Kirish").performClick()
    waitForText("Asosiy")
}
