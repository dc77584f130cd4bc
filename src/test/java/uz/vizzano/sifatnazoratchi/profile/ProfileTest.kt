package uz.vizzano.sifatnazoratchi.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayInputStream
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import uz.vizzano.sifatnazoratchi.core.format.formatSomDecimal
import uz.vizzano.sifatnazoratchi.domain.activity.BodyWeight
import uz.vizzano.sifatnazoratchi.domain.activity.caloriesFor
import uz.vizzano.sifatnazoratchi.feature.profile.groupedSteps
import uz.vizzano.sifatnazoratchi.logIn
import uz.vizzano.sifatnazoratchi.stub.SecondCheck
import uz.vizzano.sifatnazoratchi.stub.StubServer
import uz.vizzano.sifatnazoratchi.waitForText

/** Issue 12: the "Profil" tab — overview, sections, activity, second checks, photos, log out. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val st get() = host.server.state
    private val month = YearMonth.now()

    private fun openProfile() {
        compose.logIn()
        // The Profil tab shows the avatar; its label is on the loaded image only, so it is found as the fifth tab.
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))[4].performClick()
        compose.waitForText("Dilnoza Yusupova")
    }

    /** Scrolls the profile list to [text] (sections further down are not composed until then). */
    private fun scrollTo(text: String) = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        .onFirst().performScrollToNode(hasText(text))

    private fun open(section: String, waitFor: String) {
        scrollTo(section)
        compose.onNodeWithText(section).performClick()
        compose.waitForText(waitFor, substring = true)
    }

    private fun back() = compose.onNodeWithContentDescription("Orqaga").performClick()

    private fun checksTotal(m: YearMonth) =
        st.secondChecks.filter { it.userId == 1 && it.status == "active" && it.at.startsWith(m.toString()) }.sumOf { it.amount }

    private fun checkRow(m: YearMonth) = "${formatSomDecimal(checksTotal(m).toDouble())} so'm"

    private fun handPickedImage(uri: Uri) {
        val jpeg = st.media.getValue(st.placeholder("storage/picked.jpg", "Tanlangan", 64, 64)).bytes
        shadowOf(ApplicationProvider.getApplicationContext<Context>().contentResolver)
            .registerInputStreamSupplier(uri) { ByteArrayInputStream(jpeg) }
        compose.activityRule.scenario.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    private fun waitGone(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun overviewReloadsForPickedMonthRefreshesAndRetries() {
        val previous = month.minusMonths(1)
        st.secondChecks += SecondCheck(900, 1, 105, 777, "${previous.atDay(2)}T10:00")
        openProfile()
        compose.waitForText("OTK nazoratchisi · Sifat nazorati")
        listOf("Koeffitsiyent", "Sozlamalar", "Ish").forEach { compose.onNodeWithText(it).assertExists() }
        scrollTo("2-chi tekshiruv")
        compose.waitForText(checkRow(month))

        // The month chip opens the picker: months after this one (and the next year) can't be picked.
        val chip = { m: YearMonth -> m.format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale("uz"))).replaceFirstChar { it.uppercase() } }
        val cell = { m: YearMonth -> m.month.getDisplayName(TextStyle.SHORT, Locale("uz")).replaceFirstChar { it.uppercase() } }
        scrollTo(chip(month))
        compose.onNodeWithText(chip(month)).performClick()
        compose.waitForText("Oyni tanlang")
        compose.onNodeWithContentDescription("Keyingi yil").assertExists()
        compose.onNode(hasContentDescription("Keyingi yil") and hasClickAction()).assertDoesNotExist()
        if (month.monthValue < 12) compose.onNode(hasText(cell(month.plusMonths(1))) and hasClickAction()).assertDoesNotExist()
        if (previous.year < month.year) compose.onNodeWithContentDescription("Oldingi yil").performClick()
        compose.onNode(hasText(cell(previous)) and hasClickAction()).performClick()
        compose.waitForText(chip(previous))
        scrollTo("2-chi tekshiruv")
        compose.waitForText(checkRow(previous))

        // Pull to refresh picks up what changed on the server.
        st.secondChecks += SecondCheck(901, 1, 105, 1000, "${previous.atDay(3)}T10:00")
        scrollTo("Profil")
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).onFirst().performTouchInput { swipeDown() }
        scrollTo("2-chi tekshiruv")
        compose.waitForText(checkRow(previous))

        // With the server down the load fails; "Qayta urinish" loads again once it is back.
        val port = System.getProperty("sifat.api.baseUrl")!!.substringAfterLast(':').substringBefore('/').toInt()
        val tokens = st.tokens.toMap()
        host.server.stop()
        scrollTo(chip(previous))
        compose.onNodeWithText(chip(previous)).performClick()
        if (previous.year < month.year) compose.onNodeWithContentDescription("Keyingi yil").performClick()
        compose.onNode(hasText(cell(month)) and hasClickAction()).performClick()
        compose.waitForText("Qayta urinish")
        host.server = StubServer().also { it.state.tokens += tokens; it.start(port) }
        compose.onNodeWithText("Qayta urinish").performClick()
        compose.waitForText("Dilnoza Yusupova")
    }

    @Test
    fun secondChecksShowTotalCountAndReversedPayments() {
        st.secondChecks += SecondCheck(902, 1, 105, 450, "${st.today}T09:00", status = "reversed")
        openProfile()
        open("2-chi tekshiruv", "Jami summa")
        val active = st.secondChecks.filter { it.userId == 1 && it.status == "active" && it.at.startsWith(month.toString()) }
        compose.waitForText("${active.size} ta")
        compose.onAllNodesWithText(formatSomDecimal(active.sumOf { it.amount }.toDouble()), substring = true).onFirst().assertExists()
        compose.waitForText("+450 so'm")
        compose.onAllNodesWithText("Bekor qilingan").onFirst().assertExists()
    }

    @Test
    fun photosViewedAddedMadePrimaryAndDeletedInViewerAndEditPage() {
        openProfile()
        // Gallery: opens on the primary photo; a swipe shows the next.
        compose.onNodeWithContentDescription("Profil rasmi").performClick()
        compose.waitForText("1 / 2")
        compose.onRoot().performTouchInput { swipeLeft() }
        compose.waitForText("2 / 2")
        compose.onNodeWithText("Asosiy qilish").performClick()
        compose.waitUntil(20_000) { st.photos.single { it.id == 2 }.primary }
        assertEquals(st.photos.single { it.id == 2 }.path, st.employees.getValue(1).img)
        compose.onNodeWithContentDescription("Yopish").performClick()

        // Add a photo from the system picker (the test hands the content Uri).
        compose.onNodeWithContentDescription("Rasm qo'shish").performClick()
        handPickedImage(Uri.parse("content://media.test/picked/2"))
        compose.waitUntil(20_000) { st.photos.count { it.employeeId == 1 } == 3 }
        val added = st.photos.last()

        // Edit page: tiles act on the photo they show (ids 1, 2, added), not on their grid index.
        compose.onNodeWithContentDescription("Menyu").performClick()
        compose.onNodeWithText("Tahrirlash").performClick()
        compose.waitForText("Rasmlar")
        val tiles = hasClickAction() and hasParent(hasScrollAction() and hasAnyDescendant(hasText("Rasmlar"))) and
            !hasContentDescription("Rasm qo'shish")
        compose.waitUntil(20_000) { compose.onAllNodes(tiles).fetchSemanticsNodes().size == 3 }
        compose.onAllNodes(tiles)[0].performClick()
        compose.onNode(hasText("Asosiy") and hasClickAction() and hasParent(hasClickAction())).performClick()
        compose.waitUntil(20_000) { st.photos.single { it.id == 1 }.primary }
        compose.onAllNodes(tiles)[2].performClick()
        compose.onNode(hasText("O'chirish") and hasClickAction() and hasParent(hasClickAction())).performClick()
        compose.waitUntil(20_000) { st.photos.none { it.id == added.id } }
        assertTrue(st.photos.any { it.id == 2 })
        compose.waitUntil(20_000) { compose.onAllNodes(tiles).fetchSemanticsNodes().size == 2 }
    }
}
