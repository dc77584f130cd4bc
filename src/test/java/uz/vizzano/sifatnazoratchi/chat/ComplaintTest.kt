/*
 * One Robolectric UI test files an anonymous complaint from the chat tab and checks it on screen
 * and in the stub server's stored chats and messages. The host rule has order 0 and the compose
 * rule order 1, so the server is up before the activity launches. The test then sends a follow-up
 * inside the opened complaint and checks that it joins the same chat rather than filing another.
 */
package uz.vizzano.sifatnazoratchi.chat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.waitForText

@RunWith(RobolectricTestRunner::class)
class ComplaintTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun writesAnAnonymousComplaintWithinTheLimitAndListsIt() {
        compose.openChatTab()
        compose.waitForText("Malika Tursunova")
        compose.onNodeWithText("Murojaatlar").performClick()
        compose.waitForText("Suhbatlar yo'q")
        compose.onNodeWithContentDescription("Anonim murojaat").performClick()
        compose.waitForText("Ismingiz rahbariyatga ko'rinmaydi")

        // Near the limit the sheet counts what is left; longer input is cut at 4096 characters.
        val text = "Sexda shamollatish ishlamayapti. " + "x".repeat(4100)
        // The prefix is 33 characters, so the input is 33 + 4100 = 4133 long; the field keeps 4096
        // of them and the counter reaches "Yana 0 belgi".
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.waitForText("Yana 0 belgi")
        compose.onNodeWithText("Yuborish").performClick()

        // The sheet closes and the new complaint is listed in its section.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Ismingiz rahbariyatga ko'rinmaydi")).fetchSemanticsNodes().isEmpty() }
        // single fails the test if sending produced no complaint chat or more than one.
        val chat = host.stored { chats.values.single { it.type == "complaint" } }
        compose.waitForText("Murojaat #${chat.id}")
        host.stored {
            assertEquals(Me, chat.creator)
            val message = messages.single { it.chatId == chat.id }
            // The stored content must equal the cut text, so the server received exactly what the
            // field kept, and the message is stored with masked set.
            assertEquals(text.take(4096), message.content)
            assertTrue(message.masked)
        }

        // A follow-up typed in the open complaint goes into it; no second complaint is filed.
        compose.openChat("Murojaat #${chat.id}")
        compose.waitForText("Sexda shamollatish", substring = true)
        compose.onNode(hasSetTextAction()).performTextInput("Hali ham ishlamayapti")
        compose.onNodeWithContentDescription("Yuborish").performClick()
        // The server is polled until the chat holds two messages, the original and the follow-up,
        // before the screen is checked.
        compose.waitUntil(10_000) { host.stored { messages.count { it.chatId == chat.id } } == 2 }
        compose.waitForText("Hali ham ishlamayapti")
        host.stored {
            assertEquals(listOf(chat.id), chats.values.filter { it.type == "complaint" }.map { it.id })
            assertEquals("Hali ham ishlamayapti", messages.last { it.chatId == chat.id }.content)
        }
    }
}
