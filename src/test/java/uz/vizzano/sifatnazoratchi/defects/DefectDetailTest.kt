/*
 * Checks the defect detail page: it opens the Defects tab, taps the newest card, and checks the
 * page's fields and that the "Asosiy" tab-bar item is hidden. It then uses the full-screen photo
 * viewer and finally system back. The host rule has order 0, so JUnit runs it outside the Compose
 * rule and its setup finishes before MainActivity launches. Every step waits on shown text rather
 * than on time, because content loads from the host's server asynchronously.
 */
package uz.vizzano.sifatnazoratchi.defects

import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.waitForServed
import uz.vizzano.sifatnazoratchi.waitForText

@RunWith(RobolectricTestRunner::class)
class DefectDetailTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun detailShowsDefectAndPhotoViewerAndBackCloses() {
        compose.openDefects()
        compose.onNodeWithText("Zamok oxirigacha yopilmaydi").performClick()

        // Status, info and penalties; the tab bar is gone while the page covers the screen.
        compose.waitForText("Qayd etilgan sana")
        compose.waitForIdle()
        compose.onNodeWithText("Bosqich").assertExists()
        compose.onNodeWithText("Qishki kombinezon").assertExists()
        compose.onNodeWithText("JARIMA").assertExists()
        compose.onNodeWithText("To'g'irlanmagan").assertExists()
        compose.onNodeWithContentDescription("Asosiy").assertDoesNotExist()

        // The photo opens the full-screen viewer; a double tap zooms, the close button closes it.
        compose.onNodeWithContentDescription("Brak surati — kattalashtirish uchun bosing").performClick()
        compose.waitForText("Yaqinlashtirish uchun ikki barmoq yoki ikki marta bosing")
        // Waits until the host has served this defect's own image (the seeded defect has one,
        // hence the non-null assertion). This makes the width measured next belong to the loaded
        // photo.
        compose.waitForServed(host, host.server.state.defects.single { it.description == "Zamok oxirigacha yopilmaydi" }.image!!)
        val photo = compose.onNodeWithContentDescription("Brak surati")
        val width = photo.fetchSemanticsNode().boundsInRoot.width
        photo.performTouchInput { doubleClick() }
        compose.waitForIdle()
        // A double tap must more than double the on-screen width: a photo 300 px wide must now be
        // over 600 px. The hint text still being there shows the viewer stayed open through the
        // zoom.
        assertTrue(photo.fetchSemanticsNode().boundsInRoot.width > width * 2)
        compose.onNodeWithText("Yaqinlashtirish uchun ikki barmoq yoki ikki marta bosing").assertExists()
        compose.onNodeWithContentDescription("Yopish").performClick()
        compose.onNodeWithText("Yaqinlashtirish uchun ikki barmoq yoki ikki marta bosing").assertDoesNotExist()

        // Back closes the page and brings the tab bar back.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("To'g'irlangan")
        compose.onNodeWithText("Qayd etilgan sana").assertDoesNotExist()
        compose.onNodeWithContentDescription("Asosiy").assertExists()
    }
}
