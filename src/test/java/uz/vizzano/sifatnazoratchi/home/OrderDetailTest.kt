/*
 * Robolectric UI tests for the order detail screen, run against the server that AppHostRule hosts.
 * Rule order 0 brings the host up before the compose rule launches the activity. The first test
 * covers the info block, collapsing and expanding, stage picking and the return to the list. The
 * other two mark a piece good, or are refused, and then read the server's state inside
 * synchronized(state), the same lock the fixture helpers take.
 */
package uz.vizzano.sifatnazoratchi.home

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.waitForText

@RunWith(RobolectricTestRunner::class)
class OrderDetailTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsOrderInfoStagesAndCountsAndReturnsToTheListWhereItWas() {
        compose.openHome()
        compose.openOrder(103)

        compose.onNodeWithText("#2460 Qishki kombinezon").assertExists()
        compose.onNodeWithText("Bolalar kombinezoni").assertExists()
        compose.onNodeWithText("Faol").assertExists()
        compose.onNodeWithContentDescription("Yopish").performClick()
        // Waiting until "Status:" leaves the tree proves the block collapsed before Ochish reopens
        // it.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Status:").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithContentDescription("Ochish").performClick()
        compose.waitForText("Status:")

        // Stages come sorted by tarification: the first (Yon chok tikish) is picked, nothing checked yet.
        compose.scrollTo(verdict("Sifatli", 0))
        // The stage row must be scrolled into the lazy list before it can be clicked. After the
        // pick, the verdict buttons read 12 good and 1 defect for that stage.
        compose.scrollTo(hasText("Zamok qadash"))
        compose.onNodeWithText("Zamok qadash").performClick()
        compose.scrollTo(verdict("Sifatli", 12))
        compose.onNode(verdict("Yaroqsiz", 1)).assertExists()

        compose.onNodeWithContentDescription("Orqaga").performClick()
        compose.waitForText("#103")
        compose.onNodeWithText("#103").assertIsDisplayed()
        // #103 is visible while the income header is absent, so the list came back at its earlier
        // offset and not at its top.
        compose.onNodeWithText("BUGUNGI DAROMAD").assertDoesNotExist()
    }

    @Test
    fun marksAPieceGood() {
        compose.openHome()
        compose.openOrder(101)
        compose.scrollTo(verdict("Sifatli", 46))
        compose.onNode(verdict("Sifatli", 46)).performClick()
        compose.waitForText("Sifatli deb belgilansinmi?")
        // Confirming sends the mark. The button's count is expected to move from 46 to 47, and the
        // server's count for tarification 11 likewise.
        compose.onNodeWithText("Ha").performClick()

        compose.waitForMerged(verdict("Sifatli", 47))
        compose.onNodeWithText("Sifatli deb belgilansinmi?").assertDoesNotExist()
        val state = host.server.state
        synchronized(state) {
            assertEquals(47, state.orders.getValue(101).stages.first { it.tarificationId == 11 }.good)
            // Exactly one second check by user 1 is dated today, because its timestamp starts with
            // today's ISO date. So the single mark recorded a single check.
            assertEquals(1, state.secondChecks.count { it.userId == 1 && it.at.startsWith(state.today.toString()) })
        }
    }

    @Test
    fun refusedMarkShowsTheServersReasonInTheDialog() {
        compose.openHome()
        compose.openOrder(105)
        // Stage "Yoqa tikish" of #105: 98 good and 2 defects make all 100 pieces checked.
        compose.scrollTo(hasText("Sifatli"))
        compose.onNodeWithText("Sifatli").performClick()
        compose.onNodeWithText("Ha").performClick()

        compose.waitForText("Bu bosqichda barcha mahsulot tekshirilgan")
        // After the refusal the dialog stays open with the server's message, and the good count
        // stays at 98, so a refused mark changes nothing.
        compose.onNodeWithText("Sifatli deb belgilansinmi?").assertExists()
        synchronized(host.server.state) {
            assertEquals(98, host.server.state.orders.getValue(105).stages.first { it.tarificationId == 11 }.good)
        }
    }
}
