/*
 * Confirms a defect fix through the dialog opened from the first card's confirm button, choosing a
 * different employee as fixer. It then checks the defect the server stored and how both list tabs
 * change. Search in the dialog starts only from two letters, so the test types one letter and sees
 * the prompt stay, then types two more. After saving, the latest toast is polled while frames are
 * idled. The server state is read under its own monitor, the same lock the seeding helpers take.
 */
package uz.vizzano.sifatnazoratchi.defects

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.waitFor
import uz.vizzano.sifatnazoratchi.waitForGone
import uz.vizzano.sifatnazoratchi.waitForText

@RunWith(RobolectricTestRunner::class)
// The dialog does not scroll; the default 470dp-high screen squeezes its buttons out.
@Config(qualifiers = "h700dp")
class DefectFixTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun confirmsFixWithAnotherFixer() {
        compose.openDefects()
        compose.onAllNodesWithContentDescription("Brak tuzatilganini tasdiqlash").onFirst().performClick()

        // The dialog starts with the defect's own employee chosen.
        compose.waitForText("Xodimni tanlash")
        compose.onNodeWithText("Tanlangan xodim").assertExists()
        // The dialog restriction matters because the same name is also on the card behind the
        // dialog.
        compose.onNode(hasText("Sardor Aliyev") and hasAnyAncestor(isDialog())).assertExists()

        // One letter searches nothing; two find the fixer.
        val search = compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))
        search.performTextInput("M")
        compose.onNodeWithText("Xodimlarni qidiring").assertExists()
        // performTextInput appends, so the field now holds "Mal", which is long enough to search.
        search.performTextInput("al")
        val malika = hasText("Malika Tursunova") and hasAnyAncestor(isDialog())
        compose.waitFor(malika)
        compose.onNode(malika).performClick()
        compose.onNodeWithText("Saqlash").performClick()

        compose.waitUntil(20_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Brak to'g'irlangan deb belgilandi" }
        // Defect 8 is the one behind the first card. Status, fixer 4 (Malika, the employee seeded
        // by addPendingDefect) and fail tarification 19 are the values the save must have sent.
        val defect = synchronized(host.server.state) { host.server.state.defects.first { it.id == 8 } }
        assertEquals("approved", defect.status)
        assertEquals(4, defect.fixedEmployeeId)
        assertEquals(19, defect.failTarificationId)

        // It leaves the unfixed tab (3 left) for the fixed one (5 now).
        compose.waitForText("5")
        compose.waitForText("3")
        // The card leaving the still-open unfixed tab, then showing under the fixed tab, proves
        // both sides were reloaded after the save.
        compose.waitForGone("Zamok oxirigacha yopilmaydi")
        compose.onNodeWithText("To'g'irlangan").performClick()
        compose.waitForText("Zamok oxirigacha yopilmaydi")
    }
}
