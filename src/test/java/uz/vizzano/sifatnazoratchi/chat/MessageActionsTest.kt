/*
 * Two UI tests for the long-press menu in personal chat 3. The first adds one own message, edits
 * the seeded own message, and deletes the added one. It then reacts to the other user's message
 * and removes the reaction, copies that message, and forwards it to group chat 1, checking the
 * server after each step. The second stops the server before opening the forward sheet and expects
 * an error, after which the sheet closes. actionsOf scrolls the list to a message, long-presses
 * it, and waits for the menu. message returns chat 3's only message with a given text.
 */
package uz.vizzano.sifatnazoratchi.chat

import android.content.ClipboardManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.home.waitForMerged
import uz.vizzano.sifatnazoratchi.stub.Message
import uz.vizzano.sifatnazoratchi.waitForGone
import uz.vizzano.sifatnazoratchi.waitForText

@RunWith(RobolectricTestRunner::class)
class MessageActionsTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val own = "Malika opa, #2451 dagi yoqa chokini qayta ko'rib chiqing."
    private val hers = "Xo'p, hozir to'g'irlayman."

    private fun actionsOf(text: String) {
        // Scrolling first composes the bubble inside the scrollable list, so the long-press has a
        // node to touch.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performTouchInput { longClick() }
        // The forward entry is offered for both own and others' messages here, so its appearance
        // serves as the sign that the menu is open.
        compose.waitForText("Boshqa chatga yuborish")
    }

    private fun message(text: String) = host.stored { messages.single { it.chatId == 3 && it.content == text } }

    @Test
    fun editsDeletesReactsCopiesAndForwards() {
        host.stored { messages += Message(nextId(), 3, Me, "text", "Bu xabar o'chiriladi", null, null, null, null, false, now()) }
        // Ids are read before any change; the edit alters the text, so later checks look messages
        // up by id.
        val hersId = message(hers).id
        val ownId = message(own).id
        compose.openChatTab()
        compose.openChat("Malika Tursunova")
        compose.waitForText("Bu xabar o'chiriladi")

        // Edit own.
        actionsOf(own)
        compose.onNodeWithText("Tahrirlash").performClick()
        compose.waitForText("Xabarni tahrirlash")
        compose.onNode(hasSetTextAction()).performTextReplacement("Malika opa, yoqa chokini qayta ko'ring.")
        compose.onNodeWithContentDescription("Yuborish").performClick()
        compose.waitForText("Malika opa, yoqa chokini qayta ko'ring.")
        compose.onNodeWithText("tahrirlangan").assertExists()
        compose.waitUntil(10_000) { host.stored { messages.single { it.id == ownId }.content } == "Malika opa, yoqa chokini qayta ko'ring." }

        // Delete own.
        actionsOf("Bu xabar o'chiriladi")
        compose.onNodeWithText("O'chirish").performClick()
        compose.waitForGone("Bu xabar o'chiriladi", 10_000)
        // The deleted message stays in storage with deleted set, so single still finds it by its
        // old text.
        compose.waitUntil(10_000) { host.stored { messages.single { it.content == "Bu xabar o'chiriladi" }.deleted } }

        // Others' messages offer no edit or delete; a reaction is added, then removed with its chip.
        actionsOf(hers)
        compose.onNodeWithText("Tahrirlash").assertDoesNotExist()
        compose.onNodeWithText("O'chirish").assertDoesNotExist()
        compose.onNodeWithText("👍").performClick()
        compose.waitUntil(10_000) { host.stored { message(hers).reactions[Me] } == "👍" }
        // Matching the emoji, the count "1" and a click action together targets the reaction chip
        // under the message.
        val chip = hasText("👍") and hasText("1") and hasClickAction()
        compose.waitForMerged(chip)
        compose.onNode(chip).performClick()
        compose.waitUntil(10_000) { host.stored { message(hers).reactions.isEmpty() } }
        compose.waitForGone("👍", 10_000)

        // Copy.
        actionsOf(hers)
        compose.onNodeWithText("Nusxalash").performClick()
        val clipboard = compose.activity.getSystemService(ClipboardManager::class.java)!!
        // The first clip item's text is read from the system clipboard; a null anywhere on the way
        // makes the comparison fail rather than throw.
        assertEquals(hers, clipboard.primaryClip?.getItemAt(0)?.text?.toString())

        // Forward to a group.
        actionsOf(hers)
        compose.onNodeWithText("Boshqa chatga yuborish").performClick()
        compose.waitForText("Qaysi chatga yuborilsin?")
        compose.waitForText("OTK bo'limi")
        compose.onNodeWithText("OTK bo'limi").performClick()
        // A chat 1 message whose forwardedFrom is hersId is the forwarded copy, whatever its own
        // id.
        compose.waitUntil(10_000) { host.stored { messages.any { it.chatId == 1 && it.forwardedFrom == hersId } } }
        host.stored { assertTrue(messages.single { it.chatId == 1 && it.forwardedFrom == hersId }.content == hers) }
    }

    @Test
    fun forwardSheetClosesWithAnErrorWhenChatsFailToLoad() {
        compose.openChatTab()
        compose.openChat("Malika Tursunova")
        compose.waitForText(hers)
        // The server stops after the chat has loaded, so the long-press menu still opens from
        // loaded data and only the forward sheet's chat request fails.
        host.server.stop()
        actionsOf(hers)
        compose.onNodeWithText("Boshqa chatga yuborish").performClick()
        compose.waitForText("Internetga ulanib bo'lmadi")
        compose.waitForGone("Qaysi chatga yuborilsin?", 10_000)
    }
}
