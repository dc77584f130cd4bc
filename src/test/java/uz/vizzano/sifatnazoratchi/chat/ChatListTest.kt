/*
 * One end-to-end run of the chat list against the stub server, with each step relying on the
 * screen the previous one left. It reaches the retry state with the server stopped, then checks
 * the unread badges per section, the group section and local search. It ends with pull-to-refresh
 * picking up a message added on the server side.
 */
package uz.vizzano.sifatnazoratchi.chat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.logIn
import uz.vizzano.sifatnazoratchi.stub.Message
import uz.vizzano.sifatnazoratchi.waitForGone
import uz.vizzano.sifatnazoratchi.waitForServed
import uz.vizzano.sifatnazoratchi.waitForText

@RunWith(RobolectricTestRunner::class)
class ChatListTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun listShowsSectionsUnreadCountsSearchRefreshAndRetry() {
        // The server is down when the tab opens: the list offers a retry, which loads once it is back.
        compose.logIn()
        // Stopped after login, so login succeeds and only the chat tab's first load fails.
        host.server.stop()
        compose.onNodeWithContentDescription("Chat").performClick()
        compose.waitForText("Qayta urinish")
        // The server is back and its unread data is set before the retry, so the retried load sees
        // them.
        host.restartServer()
        host.markUnread(1, 3)
        compose.onNodeWithText("Qayta urinish").performClick()

        // Personal section: the chat with its last message and its unread count; a badge per section.
        // (The story rail above, loaded apart, shows Malika's name too.)
        compose.waitForText("To'g'irlab qo'ydim, tekshirib bering.")
        // getValue and !! fail the test at once if employee 4, or its image, is missing from the
        // stored data.
        compose.waitForServed(host, host.stored { employees.getValue(4).img!! })
        // hasText matches any one text of a merged node, so this finds the row that holds both the
        // name and the count.
        compose.onNode(hasText("Malika Tursunova") and hasText("2")).assertExists()
        compose.onNode(hasText("Shaxsiy") and hasText("1")).assertExists()
        compose.onNode(hasText("Guruhlar") and hasText("1")).assertExists()
        compose.onNode(hasText("Murojaatlar")).assertExists()
        // The section exists but carries no badge of 1.
        compose.onNode(hasText("Murojaatlar") and hasText("1")).assertDoesNotExist()

        compose.onNodeWithText("Guruhlar").performClick()
        compose.waitForText("Chilonzor filiali e'lonlari")
        compose.onNode(hasText("OTK bo'limi") and hasText("3")).assertExists()
        compose.waitForGone("Malika Tursunova", 10_000)

        // Local search filters the shown section by name.
        compose.onNodeWithContentDescription("Qidirish").performClick()
        // With the search open, the query field is expected to be the only text field.
        compose.onNode(hasSetTextAction()).performTextInput("e'lon")
        compose.waitForGone("OTK bo'limi", 10_000)
        compose.onNodeWithText("Chilonzor filiali e'lonlari").assertExists()
        compose.onNodeWithContentDescription("Qidiruvni yopish").performClick()
        compose.waitForText("OTK bo'limi")

        // Pull-to-refresh fetches what arrived meanwhile.
        host.stored { messages += Message(nextId(), 1, 6, "text", "Smena ro'yxati tasdiqlandi", null, null, null, null, false, now()) }
        // The swipe starts on a row and moves 300 px down, which acts as a pull on the list.
        compose.onNodeWithText("OTK bo'limi").performTouchInput { swipeDown(startY = centerY, endY = centerY + 300f) }
        compose.waitForText("Smena ro'yxati tasdiqlandi")
        // The group's count is now one higher than the 3 asserted before.
        compose.onNode(hasText("OTK bo'limi") and hasText("4")).assertExists()
    }
}
