/*
 * Shared Compose test steps for the home flow, written as extensions on the app's compose rule.
 * Each one drives the UI and then blocks until a marker text or node appears, so callers can chain
 * them in order. openHome must come first because it logs in. openOrder depends on scrollTo to
 * bring a lazily composed card into the tree before clicking it.
 */
package uz.vizzano.sifatnazoratchi.home

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import uz.vizzano.sifatnazoratchi.AppComposeRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.logIn
import uz.vizzano.sifatnazoratchi.waitForText

/** A verdict button of the order detail ("Sifatli"/"Yaroqsiz") showing [count]. */
fun verdict(label: String, count: Int): SemanticsMatcher = hasText(label) and hasText(count.toString())

/** Logs in and waits for the orders list. */
fun AppComposeRule<MainActivity>.openHome() {
    logIn()
    waitForText("#101")
}

/** Scrolls the home list to the card of order [orderId] and opens it. */
fun AppComposeRule<MainActivity>.openOrder(orderId: Int) {
    scrollTo(hasText("#$orderId"))
    // onAllNodes with onFirst keeps the click from failing when the order number matches more than
    // one node.
    onAllNodesWithText("#$orderId").onFirst().performClick()
    waitForText("Umumiy balans")
}

/** Scrolls the list to its top and pulls it down to refresh it. */
fun AppComposeRule<MainActivity>.pullToRefresh() {
    onNode(hasScrollAction()).performScrollToIndex(0)
    // The swipe starts 10 px inside the top edge and ends at the bottom, over 600 ms. The scroll
    // to index 0 before it makes the pull start at the list top.
    onNode(hasScrollAction()).performTouchInput { swipeDown(startY = top + 10f, endY = bottom, durationMillis = 600) }
}

/** Scrolls the screen's list to the node matching [matcher], waiting while what it shows loads. */
fun AppComposeRule<MainActivity>.scrollTo(matcher: SemanticsMatcher) {
    // performScrollToNode throws while no scrollable exists or the target is not yet in the list.
    // runCatching turns each throw into false, so waitUntil retries for up to 20 s and then fails
    // with the matcher's description.
    waitUntil(matcher.description, 20_000) { runCatching { onNode(hasScrollAction()).performScrollToNode(matcher) }.isSuccess }
}

/** Waits until a node of the merged tree (e.g. a button with its texts) matches [matcher]. */
fun AppComposeRule<MainActivity>.waitForMerged(matcher: SemanticsMatcher, timeoutMs: Long = 20_000) {
    // onAllNodes searches the merged tree by default, so a two-text matcher such as verdict's
    // matches a button whose child texts merged into it.
    waitUntil(timeoutMs) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
}
