/*
 * UI tests of the rating screen. Each test seeds packing logs through the support fixtures, opens
 * the tab, and checks the podium, the ranks, the date picker with refresh and retry, row
 * expansion, and the contact profile behind an avatar. Retry is exercised by clearing the server's
 * tokens so that a request is refused, then restoring them.
 */
package uz.vizzano.sifatnazoratchi.rating

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.core.format.formatDate
import uz.vizzano.sifatnazoratchi.waitForText

@RunWith(RobolectricTestRunner::class)
class RatingTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so every read reaches the current server's state.
     */
    private val state get() = host.server.state

    @Test
    fun showsPodiumAndRanksWithSignedInEmployeeMarked() {
        state.addLeaders()
        compose.openRating()
        compose.waitForText("TOP 3")
        // The header date defaults to today, in the form formatDate gives the ISO date.
        compose.onNodeWithText(formatDate(state.today.toString())).assertExists()
        compose.waitForText("Dilnoza Y.")
        compose.onNodeWithText("Shavkat R.").assertExists()
        compose.onNodeWithText("Jasur K.").assertExists()
        // Siz marks the signed-in employee's row.
        compose.onNodeWithText("Siz").assertExists()
        // Rank 4's number and name share one merged node.
        compose.onNode(hasText("4") and hasText("Sardor A.")).assertExists()
    }

    @Test
    fun picksPastDayRefreshesAndRetries() {
        val yesterday = state.today.minusDays(1)
        // Only yesterday gets this log, so the expected row appears just for the past day.
        state.addPacking(7, 3000, yesterday)
        compose.openRating()
        compose.waitForText(formatDate(state.today.toString()))

        compose.onNodeWithText(formatDate(state.today.toString())).performClick()
        compose.waitForText("Sanani tanlang")
        val tomorrow = state.today.plusDays(1)
        // A day after today is not enabled. It is checked only when tomorrow falls in the month
        // the picker opens on.
        if (tomorrow.month == state.today.month) compose.onNode(day(tomorrow)).assertIsNotEnabled()
        // On the first of a month, yesterday lies in the previous month, so the picker pages back
        // using its English control label.
        if (yesterday.month != state.today.month) compose.onNodeWithContentDescription("Change to previous month").performClick()
        compose.onNode(day(yesterday)).performClick()
        compose.onNodeWithText("Tanlash").performClick()
        compose.waitForText(formatDate(yesterday.toString()))
        compose.waitForText("Nodira X.")

        // Pull-to-refresh fetches the same day again.
        state.addPacking(3, 4000, yesterday)
        // The refresh reloads the same past day and picks up the log added above.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        compose.waitForText("Shavkat R.")

        // A refused request shows the error; retry loads the day again.
        val tokens = synchronized(state) { state.tokens.toMap().also { state.tokens.clear() } }
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        compose.waitForText("Sessiya tugadi, qayta kiring")
        synchronized(state) { state.tokens.putAll(tokens) }
        compose.onNodeWithText("Qayta urinish").performClick()
        compose.waitForText("Nodira X.")
        compose.onNodeWithText(formatDate(yesterday.toString())).assertExists()
    }

    @Test
    fun expandsRowToShowItsWorks() {
        state.addLeaders()
        compose.openRating()
        compose.waitForText("Sardor A.")
        // Rank 4 is the first row under the podium; brought to the top, clear of the tab bar.
        compose.onNode(hasScrollAction()).performScrollToIndex(1)
        compose.onNodeWithText("Sardor A.").performClick()
        compose.waitForText("ISH NOMI")
        compose.waitForText("Q-017 Qadoqlash")
        compose.onNodeWithContentDescription("Yopish").assertExists()
        // Clicking the same row again collapses it, and the header leaving the tree confirms this.
        compose.onNodeWithText("Sardor A.").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("ISH NOMI").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun avatarOpensContactProfile() {
        state.addLeaders()
        compose.openRating()
        compose.waitForText("Sardor A.")
        compose.onNodeWithContentDescription("Sardor Aliyev").performClick()
        compose.waitForText("Profil")
        compose.waitForText("Brigadir")
        compose.onNodeWithContentDescription("Asosiy").assertDoesNotExist()
    }

    /** A day cell of the picker: its text reads like "Sunday, December 13, 2026". */
    private fun day(date: LocalDate) =
        hasText(date.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)), substring = true) and hasClickAction()
}
