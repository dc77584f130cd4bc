/*
 * Exercises the defects list against the host server: server totals on both tabs, a fully filled
 * card, paging, debounced search, tab switching, pull-to-refresh, and a load error with retry.
 * Extra pending defects are seeded before the list opens, so totals and page boundaries are known
 * numbers. Search and refresh are observed only through what the server returns, so each step
 * waits for list contents instead of sleeping.
 */
package uz.vizzano.sifatnazoratchi.defects

import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.logIn
import uz.vizzano.sifatnazoratchi.waitAtTopFor
import uz.vizzano.sifatnazoratchi.waitForText

@RunWith(RobolectricTestRunner::class)
class DefectsListTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun listsBothTabsSearchesPagesAndRefreshes() {
        // Twelve older pending defects: 16 unfixed in all, so the tab holds two pages of ten.
        (1..12).forEach { host.server.state.addPendingDefect("Qo'shimcha brak $it", "-${20 + it} 10:00") }
        compose.openDefects()

        // Server totals on both tabs; the newest card with its order, stage, people, date and penalty.
        compose.waitForText("16")
        compose.waitForText("4")
        // All matchers are combined on one node, so every value must sit on the same merged card
        // rather than be spread across cards.
        compose.onNode(
            hasText("#2460 Qishki kombinezon - Zamok qadash") and hasText("Qishki kombinezon") and hasContentDescription("Brak surati") and
                hasText("Sardor Aliyev") and hasText("Dilnoza Yusupova") and hasText("-700 so'm") and hasText("Jarima"),
        ).assertExists()

        // Near the end of the first page the second one is fetched.
        compose.onNode(defectList).performScrollToIndex(9)
        // Index 15 exists only once the second page has arrived, so the scroll is retried until it
        // stops throwing.
        compose.waitUntil(20_000) { runCatching { compose.onNode(defectList).performScrollToIndex(15) }.isSuccess }
        compose.waitForText("Qo'shimcha brak 12")

        // Search goes to the server once typing pauses (the section's own first pause is skipped).
        // The app's main-thread clock moves only with frames here, so it is let run past the pause
        // before and after typing.
        val pause = Duration.ofMillis(400)
        // Done before typing, so the skipped first pause is already used up when the text arrives.
        shadowOf(Looper.getMainLooper()).idleFor(pause)
        val search = compose.onNode(hasSetTextAction())
        search.performTextInput("Zamok")
        shadowOf(Looper.getMainLooper()).idleFor(pause)
        // Every extra card disappearing shows that the filtered page replaced the full one. The
        // unfixed total then reads 1.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Qo'shimcha brak", substring = true).fetchSemanticsNodes().isEmpty() }
        compose.waitForText("1")
        compose.waitForText("Zamok oxirigacha yopilmaydi")
        // Clearing is debounced the same way, and the unfiltered total comes back as 16.
        search.performTextClearance()
        shadowOf(Looper.getMainLooper()).idleFor(pause)
        compose.waitForText("16")

        // The other tab holds the fixed ones.
        compose.onNodeWithText("To'g'irlangan").performClick()
        compose.waitAtTopFor("Yoqa burchagi chiqmagan")

        // Pull-to-refresh brings in what the server got meanwhile.
        host.server.state.addPendingDefect("Yangi brak", "1m")
        compose.onNodeWithText("To'g'irlanmagan").performClick()
        compose.waitForText("Zamok oxirigacha yopilmaydi")
        // The swipe starts from the first item, where dragging down pulls to refresh instead of
        // scrolling the list.
        compose.onNode(defectList).performScrollToIndex(0)
        compose.onNode(defectList).performTouchInput { swipeDown() }
        // 16 earlier plus the one added while the other tab was open.
        compose.waitForText("17")
        compose.waitAtTopFor("Yangi brak")
    }

    @Test
    fun loadErrorOffersRetry() {
        compose.logIn()
        // Login has already succeeded, so emptying the tokens only breaks the tab's first load.
        // The saved copy is put back under the same lock before Retry, so the second load
        // succeeds.
        val tokens = synchronized(host.server.state) { host.server.state.tokens.toMap().also { host.server.state.tokens.clear() } }
        compose.onNodeWithContentDescription("Braklar").performClick()
        compose.waitForText("Sessiya tugadi, qayta kiring")
        synchronized(host.server.state) { host.server.state.tokens.putAll(tokens) }
        compose.onNodeWithText("Qayta urinish").performClick()
        compose.waitForText("Zamok oxirigacha yopilmaydi")
    }
}
