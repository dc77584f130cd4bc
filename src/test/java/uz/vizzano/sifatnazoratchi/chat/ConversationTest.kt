/*
 * Two UI tests on the seeded personal chat 3 with user 4. The first covers history paging, read
 * marking, the typing signal, sending, replies, and a refused send with its retry. The second
 * checks that an edit made on the server shows once the chat is opened again. send types into the
 * single text field and taps the send button. stored returns the newest chat 3 message with the
 * given text, or null until the server has it.
 */
package uz.vizzano.sifatnazoratchi.chat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.stub.Block
import uz.vizzano.sifatnazoratchi.waitAtTopFor
import uz.vizzano.sifatnazoratchi.waitFor
import uz.vizzano.sifatnazoratchi.waitForText

@RunWith(RobolectricTestRunner::class)
class ConversationTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription("Yuborish").performClick()
    }

    private fun stored(text: String) = host.stored { messages.lastOrNull { it.chatId == 3 && it.content == text } }

    @Test
    fun showsHistoryPagesSendsRepliesRetriesAndMarksRead() {
        // 35 messages: the newest 30 come first, the seeded three on the older page.
        host.addMessages(chatId = 3, from = 4, count = 32)
        compose.openChatTab()
        compose.openChat("Malika Tursunova")
        compose.waitForText("Yangi xabar 32")

        // Opening the chat marks Malika's messages read on the server.
        compose.waitUntil(10_000) { host.stored { messages.filter { it.chatId == 3 && it.senderId == 4 }.all { Me in it.readBy } } }

        // Typing sends the typing signal, then the message goes out.
        compose.onNode(hasSetTextAction()).performTextInput("Ko'rib chiqaman")
        // typing[Me] turning true on the server shows the typing signal went out while text was
        // only typed, before any send.
        compose.waitUntil(10_000) { host.stored { chats.getValue(3).typing[Me] == true } }
        compose.onNodeWithContentDescription("Yuborish").performClick()
        compose.waitUntil(10_000) { stored("Ko'rib chiqaman") != null }
        compose.waitForText("Ko'rib chiqaman")

        // A reply carries the answered message.
        compose.onNodeWithText("Yangi xabar 32").performTouchInput { longClick() }
        compose.onNodeWithText("Javob berish").performClick()
        // The cancel-reply icon is searched in the unmerged tree; its presence shows a reply
        // target is set before send runs.
        compose.onNodeWithContentDescription("Javobni bekor qilish", useUnmergedTree = true).assertExists()
        send("Ha, ko'rdim")
        compose.waitUntil(10_000) { stored("Ha, ko'rdim") != null }
        val answered = host.stored { messages.single { it.content == "Yangi xabar 32" }.id }
        // The stored reply's replyTo must be the server id of the long-pressed message.
        assertEquals(answered, stored("Ha, ko'rdim")!!.replyTo)

        // A refused send is marked failed; a tap on it sends it again.
        host.stored { blocks += Block(4, Me, now()) }
        send("Bu keyinroq yetadi")
        compose.waitFor(hasText("Bu keyinroq yetadi"))
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Yuborilmadi").fetchSemanticsNodes().isNotEmpty() }
        compose.waitForText("Foydalanuvchi bloklangan")
        // A null here shows the failed message was never stored, so the later lookup can only
        // succeed through the retry.
        assertEquals(null, stored("Bu keyinroq yetadi"))
        // The block is cleared before the tap, so the retry reaches a server that accepts it.
        host.stored { blocks.clear() }
        compose.onNodeWithText("Bu keyinroq yetadi").performClick()
        compose.waitUntil(10_000) { stored("Bu keyinroq yetadi") != null }
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Yuborilmadi").fetchSemanticsNodes().isEmpty() }

        // Older history is shown at the top of the list. The resent message's server copy may still
        // arrive and scroll the list to the newest message, so the list is scrolled up until it shows.
        compose.waitAtTopFor("Malika opa, #2451 dagi yoqa chokini qayta ko'rib chiqing.")
    }

    @Test
    fun showsOthersEditsWhenTheChatIsOpenedAgain() {
        compose.openChatTab()
        compose.openChat("Malika Tursunova")
        compose.waitForText("Xo'p, hozir to'g'irlayman.")
        compose.onNodeWithContentDescription("Orqaga").performClick()
        compose.waitForText("Chatlar")
        // The text and updatedAt change while the chat list is showing, so the new text is
        // expected once the chat's messages are fetched again.
        host.stored { messages.single { it.content == "Xo'p, hozir to'g'irlayman." }.apply { content = "Xo'p, ertalab to'g'irlayman."; updatedAt = now() } }
        compose.openChat("Malika Tursunova")
        compose.waitForText("Xo'p, ertalab to'g'irlayman.")
        // The edited label must accompany the new text.
        compose.onNodeWithText("tahrirlangan").assertExists()
    }
}
