/*
 * Tests the Home screen's list of today's orders against the host server. It covers counts, the
 * inspector's earnings, stage progress, search, pull-to-refresh, and a failed reload that recovers
 * through retry. Server state is changed under its lock between steps, so the screen can only show
 * the new numbers after it fetches them again.
 */
package uz.vizzano.sifatnazoratchi.home

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.chat.restartServer
import uz.vizzano.sifatnazoratchi.stub.SecondCheck
import uz.vizzano.sifatnazoratchi.waitForText

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsTodaysOrdersWithSearchRefreshAndEarnings() {
        val state = host.server.state
        // One piece checked today earns the inspector the QC rate on the earnings card.
        synchronized(state) { state.secondChecks += SecondCheck(state.nextId(), 1, 101, 300, state.now()) }
        compose.openHome()

        compose.onNodeWithText("5 ta").assertExists()
        compose.onNodeWithText("DILNOZA YUSUPOVA").assertExists()
        compose.waitForText("300")
        val list = compose.onNode(hasScrollAction())
        list.performScrollToNode(hasText("Tekshirilmoqda"))
        list.performScrollToNode(hasText("46/120"))
        compose.onNodeWithText("38%").assertExists()
        compose.onAllNodesWithText("1 brak").onFirst().assertExists()

        list.performScrollToNode(hasSetTextAction())
        // "polo" narrows the list to the one order #102. Replacing the text with an empty string
        // brings all 5 orders back.
        compose.onNode(hasSetTextAction()).performTextInput("polo")
        compose.waitForText("1 ta")
        compose.onNodeWithText("#102").assertExists()
        compose.onNodeWithText("#101").assertDoesNotExist()
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        compose.waitForText("5 ta")

        // Stage 11 of order 101 now has 60 good pieces. The card can read 60/120 only after the
        // refresh fetches it again.
        synchronized(state) { state.orders.getValue(101).stages.first { it.tarificationId == 11 }.good = 60 }
        compose.pullToRefresh()
        compose.scrollTo(hasText("60/120"))
    }

    @Test
    fun failedReloadShowsTheErrorAndRetryBringsTheListBack() {
        compose.openHome()
        // With the server stopped, the refresh fails, and the error replaces the list, so #101 is
        // gone.
        host.server.stop()
        compose.pullToRefresh()
        compose.waitForText("Internetga ulanib bo'lmadi")
        compose.onNodeWithText("#101").assertDoesNotExist()

        // The server is back before Retry is pressed, so the retried load succeeds and the error
        // text goes away.
        host.restartServer()
        compose.scrollTo(hasText("Qayta urinish"))
        compose.onNodeWithText("Qayta urinish").performClick()
        compose.waitForText("#101")
        compose.onNodeWithText("Internetga ulanib bo'lmadi").assertDoesNotExist()
    }
}
