/*
 * One UI test starts a new personal chat. It filters contacts by "dazmol", opens the matching
 * contact's mini profile from the avatar, and starts writing from there. It then checks that the
 * first send creates one personal chat between Me and user 7 holding only that message.
 */
package uz.vizzano.sifatnazoratchi.chat

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.waitForText

@RunWith(RobolectricTestRunner::class)
class NewChatTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun searchesAContactOpensTheirProfileAndWritesToThem() {
        compose.openChatTab()
        compose.waitForText("Malika Tursunova")
        compose.onNodeWithContentDescription("Yangi suhbat").performClick()
        compose.waitForText("Aziza Qodirova")

        compose.onNode(hasSetTextAction() and hasText("Xodim ismini yozing", substring = true)).performTextInput("dazmol")
        // The wait needs both texts on one merged node; the next line checks that the other
        // contact was filtered out.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Nodira Xolmatova") and hasText("Dazmolchi")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Aziza Qodirova").assertDoesNotExist()

        // The avatar opens the mini profile; its button starts the conversation.
        compose.onNode(hasClickAction() and hasParent(hasText("Nodira Xolmatova"))).performClick()
        compose.waitForText("Profil")
        compose.waitForText("Dazmol va qadoqlash")
        // The button is scrolled into view before the click.
        compose.onNodeWithText("Xabar yozish").performScrollTo().performClick()
        compose.waitForText("Birinchi xabarni yozing")

        compose.onNode(hasSetTextAction()).performTextInput("Assalomu alaykum, dazmol bo'yicha savol bor")
        compose.onNodeWithContentDescription("Yuborish").performClick()
        compose.waitUntil(10_000) {
            // Members are compared as a set, so their stored order does not matter.
            host.stored { chats.values.any { it.type == "personal" && it.members.toSet() == setOf(Me, 7) } }
        }
        compose.waitForText("Assalomu alaykum, dazmol bo'yicha savol bor")
        host.stored {
            val chat = chats.values.single { it.type == "personal" && it.members.toSet() == setOf(Me, 7) }
            // A list of exactly one text shows that nothing else was sent into the new chat.
            assertEquals(listOf("Assalomu alaykum, dazmol bo'yicha savol bor"), messages.filter { it.chatId == chat.id }.map { it.content })
        }
    }
}
