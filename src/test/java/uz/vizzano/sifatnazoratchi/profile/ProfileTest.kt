/*
 * UI tests of the Profil tab. Each test reads expected figures from the server's seeded state,
 * runs them through the app's own formatters, and waits for the screen to show them. openProfile
 * logs in and selects the tab. scrollTo brings a lazily composed row into the tree, open scrolls
 * to a section, clicks it and waits for a marker text, and back returns. Edits to st made before
 * openProfile shape the first load; later edits appear only after a refresh, retry or month
 * change.
 */
package uz.vizzano.sifatnazoratchi.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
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
import androidx.compose.ui.test.performSemanticsAction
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
import uz.vizzano.sifatnazoratchi.core.format.formatQuantity
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import uz.vizzano.sifatnazoratchi.core.format.formatSomDecimal
import uz.vizzano.sifatnazoratchi.domain.activity.BodyWeight
import uz.vizzano.sifatnazoratchi.domain.activity.caloriesFor
import uz.vizzano.sifatnazoratchi.feature.profile.groupedSteps
import uz.vizzano.sifatnazoratchi.home.waitForMerged
import uz.vizzano.sifatnazoratchi.logIn
import uz.vizzano.sifatnazoratchi.stub.Attendance
import uz.vizzano.sifatnazoratchi.stub.SecondCheck
import uz.vizzano.sifatnazoratchi.stub.WorkLog
import uz.vizzano.sifatnazoratchi.stub.StubServer
import uz.vizzano.sifatnazoratchi.waitForGone
import uz.vizzano.sifatnazoratchi.waitForServed
import uz.vizzano.sifatnazoratchi.waitForText

/** Issue 12: the "Profil" tab — overview, sections, activity, second checks, photos, log out. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, not a stored value, because host.server is replaced mid-test and every
     * read must reach the current server's state.
     */
    private val st get() = host.server.state
    /**
     * Fixed when the test instance is created. Month filters below match timestamps by its yyyy-MM
     * text as a prefix.
     */
    private val month = YearMonth.now()

    private fun openProfile() {
        compose.logIn()
        // The Profil tab shows the avatar; its label is on the loaded image only, so it is found as the fifth tab.
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))[4].performClick()
        compose.waitForText("Dilnoza Yusupova")
    }

    /** Scrolls the profile list to [text] (sections further down are not composed until then), waiting while it loads. */
    private fun scrollTo(text: String, substring: Boolean = false) = compose.waitUntil(text, 20_000) {
        runCatching {
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
                .onFirst().performScrollToNode(hasText(text, substring = substring))
        }.isSuccess
    }

    private fun open(section: String, waitFor: String) {
        scrollTo(section)
        // By action, not by touch: the list runs under the tab bar, so a row scrolled to the bottom is covered.
        compose.onNodeWithText(section).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText(waitFor, substring = true)
    }

    private fun back() = compose.onNodeWithContentDescription("Orqaga").performClick()

    /**
     * Only active checks by user 1 whose timestamp starts with the month's yyyy-MM text are
     * summed, so reversed checks never count.
     */
    private fun checksTotal(m: YearMonth) =
        st.secondChecks.filter { it.userId == 1 && it.status == "active" && it.at.startsWith(m.toString()) }.sumOf { it.amount }

    /**
     * The row text that the overview is expected to render for month m.
     */
    private fun checkRow(m: YearMonth) = "${formatSomDecimal(checksTotal(m).toDouble())} so'm"

    /**
     * Plays the system picker's part. The JPEG bytes of a placeholder the server generates are
     * registered for uri in the shadow content resolver. The activity-for-result the app just
     * started is then answered with RESULT_OK and uri as its data. This must run after the tap
     * that opened the picker.
     */
    private fun handPickedImage(uri: Uri) {
        val jpeg = st.media.getValue(st.placeholder("storage/picked.jpg", "Tanlangan", 64, 64)).bytes
        shadowOf(ApplicationProvider.getApplicationContext<Context>().contentResolver)
            .registerInputStreamSupplier(uri) { ByteArrayInputStream(jpeg) }
        compose.activityRule.scenario.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    @Test
    fun overviewReloadsForPickedMonthRefreshesAndRetries() {
        val previous = month.minusMonths(1)
        // Seeding a check in the previous month before the first load makes the two months' totals
        // differ.
        st.secondChecks += SecondCheck(900, 1, 105, 777, "${previous.atDay(2)}T10:00")
        openProfile()
        compose.waitForText("OTK nazoratchisi · Sifat nazorati")
        listOf("Koeffitsiyent", "Sozlamalar", "Ish").forEach { compose.onNodeWithText(it).assertExists() }
        scrollTo("2-chi tekshiruv")
        compose.waitForText(checkRow(month))

        // The month chip opens the picker: months after this one (and the next year) can't be picked.
        val chip = { m: YearMonth -> m.format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale("uz"))).replaceFirstChar { it.uppercase() } }
        // chip builds the capitalised Uzbek standalone month name with its year, as the chip shows
        // it. cell builds the capitalised short month name used in the picker grid.
        val cell = { m: YearMonth -> m.month.getDisplayName(TextStyle.SHORT, Locale("uz")).replaceFirstChar { it.uppercase() } }
        scrollTo(chip(month))
        compose.onNodeWithText(chip(month)).performClick()
        compose.waitForText("Oyni tanlang")
        compose.onNodeWithContentDescription("Keyingi yil").assertExists()
        // The next-year control is shown but has no click action, so it cannot be used.
        compose.onNode(hasContentDescription("Keyingi yil") and hasClickAction()).assertDoesNotExist()
        // In December no later month exists this year, so the check runs only for months 1 to 11.
        if (month.monthValue < 12) compose.onNode(hasText(cell(month.plusMonths(1))) and hasClickAction()).assertDoesNotExist()
        // In January the previous month lies in last year, so the picker steps back a year first.
        if (previous.year < month.year) compose.onNodeWithContentDescription("Oldingi yil").performClick()
        compose.onNode(hasText(cell(previous)) and hasClickAction()).performClick()
        compose.waitForText(chip(previous))
        scrollTo("2-chi tekshiruv")
        compose.waitForText(checkRow(previous))

        // Pull to refresh picks up what changed on the server.
        st.secondChecks += SecondCheck(901, 1, 105, 1000, "${previous.atDay(3)}T10:00")
        // This check is added after the screen has loaded, so only the refresh can make the total
        // include it. Scrolling to the Profil header puts the list at its top, so the swipe pulls
        // instead of scrolling.
        scrollTo("Profil")
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).onFirst().performTouchInput { swipeDown() }
        scrollTo("2-chi tekshiruv")
        compose.waitForText(checkRow(previous))

        // With the server down the load fails; "Qayta urinish" loads again once it is back.
        val port = System.getProperty("sifat.api.baseUrl")!!.substringAfterLast(':').substringBefore('/').toInt()
        // The tokens are copied before the stop so the replacement server still accepts the app's
        // session.
        val tokens = st.tokens.toMap()
        host.server.stop()
        scrollTo(chip(previous))
        compose.onNodeWithText(chip(previous)).performClick()
        if (previous.year < month.year) compose.onNodeWithContentDescription("Keyingi yil").performClick()
        // Picking the current month while the server is stopped forces a load that fails.
        compose.onNode(hasText(cell(month)) and hasClickAction()).performClick()
        compose.waitForText("Qayta urinish")
        // A fresh StubServer on the same port, seeded with the old tokens.
        host.server = StubServer().also { it.state.tokens += tokens; it.start(port) }
        compose.onNodeWithText("Qayta urinish").performClick()
        compose.waitForText("Dilnoza Yusupova")
    }

    @Test
    fun sectionsShowCoefficientSettingsAndWork() {
        // Expected values come from employee 1's work logs for this month. minutes sums quantity
        // times each tarification's second field and divides by 60. earned sums quantity times
        // summa.
        val logs = st.workLogs.filter { it.employeeId == 1 && it.date.startsWith(month.toString()) }
        val present = st.attendance.count { it.employeeId == 1 && it.date.startsWith(month.toString()) && it.checkIn != null }
        val minutes = { l: List<WorkLog> -> l.sumOf { it.quantity * st.tarifications.getValue(it.tarificationId).second.toDouble() } / 60.0 }
        val earned = { l: List<WorkLog> -> l.sumOf { it.quantity * st.tarifications.getValue(it.tarificationId).summa.toDouble() } }
        openProfile()
        // Coefficient: the month's average of the daily percents over the days present, and the daily chart.
        open("Koeffitsiyent", "Oylik o'rtacha")
        // Each day contributes minutes / 500 × 100, and the sum is divided by the number of
        // present days. For example, logged days of 250 and 500 minutes with 3 present days give
        // (50 + 100) / 3 = 50.
        compose.waitForText(formatSomDecimal(logs.groupBy { it.date }.values.sumOf { minutes(it) / 500.0 * 100.0 } / present))
        compose.onNodeWithText("${formatQuantity(logs.sumOf { it.quantity })} dona").assertExists()
        compose.onNodeWithText("Kunlik ko'rsatkich").assertExists()
        back()

        // Settings: the account, then the salary and group histories.
        open("Sozlamalar", "dilnoza")
        listOf("+998 90 123 45 67", "Oylik", "1 250 000 so'm", "Sifat nazorati").forEach { compose.waitForText(it) }
        scrollTo("3 800 000 → 4 500 000 so'm")
        compose.waitForText("3 800 000 → 4 500 000 so'm")
        // Guruh switches the history from salary changes to group changes.
        compose.onNodeWithText("Guruh").performClick()
        compose.waitForText("Tikuv sexi → Sifat nazorati")
        back()

        // Work by model: the order's group expands to its operations; by day, the best day comes first.
        open("Ish", "Oylik daromad")
        compose.waitForText(formatSom(earned(logs)))
        compose.waitForText("#2440 Klassik ko'ylak")
        compose.onNodeWithText("${logs.size} ta operatsiya").assertExists()
        // The first Ochish expands the first model group, which shows its operation code.
        compose.onAllNodes(hasContentDescription("Ochish")).onFirst().performClick()
        compose.waitForText("Q-017")
        compose.onNodeWithText("Kun bo'yicha").performClick()
        // Waiting for the order title to leave confirms the switch to the by-day view before its
        // rows are read.
        compose.waitForGone("#2440 Klassik ko'ylak")
        // best is the date with the highest earnings. Its yyyy-MM-dd key is shown as dd.MM.yyyy by
        // reversing the dash-separated parts.
        val best = logs.groupBy { it.date }.maxBy { earned(it.value) }
        compose.waitForText(best.key.split('-').reversed().joinToString("."))
        // onFirst is used because the same amount can appear on more than one node.
        compose.onAllNodesWithText("${formatSom(earned(best.value))} so'm").onFirst().assertExists()
    }

    @Test
    fun sectionsShowAttendanceWithTurnstilePhotoAdvancesAndTerms() {
        val days = st.attendance.filter { it.employeeId == 1 && it.date.startsWith(month.toString()) }
        // The newest present day gets a turnstile photo from the stand-in.
        val shot = days.last { it.checkIn != null }
        // The record is replaced by index with the same fields plus an image path. last throws if
        // no present day is seeded for this month.
        st.attendance[st.attendance.indexOf(shot)] = Attendance(1, shot.date, shot.checkIn, shot.checkOut,
            st.placeholder("storage/attendance/1.jpg", "Turniket", 120, 160))
        openProfile()
        open("Davomat", "Kun kelgan")
        // This checks the present-day count, and the next line the absent-day count.
        compose.waitForText("${days.count { it.checkIn != null }}")
        compose.waitForText("${days.count { it.checkIn == null }}")
        // substring(11, 16) takes HH:mm from an ISO timestamp of the form yyyy-MM-ddTHH:mm.
        compose.waitForText(shot.checkIn!!.substring(11, 16))
        shot.checkOut?.let { compose.onAllNodesWithText(it.substring(11, 16)).onFirst().assertExists() }
        compose.waitForServed(host, "storage/attendance/1.jpg")
        compose.onNodeWithContentDescription("Turniket surati — kattalashtirish uchun bosing").performClick()
        compose.waitForText("Kelish")
        // The enlarged view's caption is the date as dd.MM.yyyy, then two spaces, then the
        // check-in time.
        compose.onNodeWithText("${shot.date.split('-').reversed().joinToString(".")}  ${shot.checkIn.substring(11, 16)}").assertExists()
        compose.onNodeWithContentDescription("Yopish").performClick()
        compose.waitForGone("Kelish")
        back()

        open("Avans", "Olingan avans")
        val advances = st.salaryPayments.filter { it.employeeId == 1 && it.at.startsWith(month.toString()) }
        // The total is checked even with no advances, when the sum is zero.
        compose.waitForText(formatSom(advances.sumOf { it.amount.toDouble() }))
        if (advances.isEmpty()) compose.waitForText("Avanslar ro'yxati bo'sh.")
        else compose.waitForText("${formatSom(advances.first().amount.toDouble())} so'm")
        back()

        open("Foydalanish shartlari", "oxirgi tahrir")
        back()
        compose.waitForText("Dilnoza Yusupova")
    }

    @Test
    fun activityShowsServerStepsAndWeightFeedsCalories() {
        // single throws unless exactly one of this month's step days is today.
        val days = st.stepDays.filter { it.employeeId == 1 && it.date.startsWith(month.toString()) }.sortedBy { it.date }
        val today = days.single { it.date == st.today.toString() }
        val steps = days.sumOf { it.steps }
        val km = days.sumOf { it.km }
        openProfile()
        open("Harakat", "Masofa")
        compose.waitForText(groupedSteps(steps))
        // Before any weight is entered, calories are computed with a null weight.
        compose.onNodeWithText(groupedSteps(caloriesFor(steps, km, null))).assertExists()

        // The weight is kept on the phone and turns the estimate to distance × weight.
        compose.onNodeWithContentDescription("Vaznni o'zgartirish").performClick()
        compose.waitForText("Vazningiz")
        compose.onNode(hasSetTextAction()).performTextReplacement("70")
        compose.onNodeWithText("Saqlash").performClick()
        compose.waitForText("Vazn: 70 kg")
        compose.onNodeWithText(groupedSteps(caloriesFor(steps, km, BodyWeight(70)))).assertExists()
        // The today row's text holds the step count along with more text, hence substring
        // matching.
        scrollTo("${groupedSteps(today.steps)} qadam", substring = true)
        compose.onNodeWithText("${groupedSteps(caloriesFor(today.steps, today.km, BodyWeight(70)))} kcal").assertExists()
        back()
        // Reopening the section still shows 70 kg, so the weight outlives the screen.
        open("Harakat", "Vazn: 70 kg")
    }

    @Test
    fun secondChecksShowTotalCountAndReversedPayments() {
        // This reversed check for 450 today must stay out of the count and total, yet appear as
        // +450 marked Bekor qilingan.
        st.secondChecks += SecondCheck(902, 1, 105, 450, "${st.today}T09:00", status = "reversed")
        openProfile()
        open("2-chi tekshiruv", "Jami summa")
        val active = st.secondChecks.filter { it.userId == 1 && it.status == "active" && it.at.startsWith(month.toString()) }
        compose.waitForText("${active.size} ta")
        // The total sits inside longer text and may appear more than once.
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
        // The test waits on server state rather than the UI. After that, the employee's img must
        // equal photo 2's path.
        compose.waitUntil(20_000) { st.photos.single { it.id == 2 }.primary }
        assertEquals(st.photos.single { it.id == 2 }.path, st.employees.getValue(1).img)
        // One photo action at a time: the add below is taken once the change has come back.
        compose.waitForGone("Asosiy qilish")
        compose.onNodeWithContentDescription("Yopish").performClick()

        // Add a photo from the system picker (the test hands the content Uri).
        compose.onNodeWithContentDescription("Rasm qo'shish").performClick()
        handPickedImage(Uri.parse("content://media.test/picked/2"))
        compose.waitUntil(20_000) { st.photos.count { it.employeeId == 1 } == 3 }
        // The photo just added is last in the list. Its id later shows which photo the delete
        // removed.
        val added = st.photos.last()

        // Edit page: tiles act on the photo they show (ids 1, 2, added), not on their grid index.
        compose.onNodeWithContentDescription("Menyu").performClick()
        compose.onNodeWithText("Tahrirlash").performClick()
        compose.waitForText("Rasmlar")
        // Tiles are clickable children of the scrollable that contains "Rasmlar", excluding the
        // add tile.
        val tiles = hasClickAction() and hasParent(hasScrollAction() and hasAnyDescendant(hasText("Rasmlar"))) and
            !hasContentDescription("Rasm qo'shish")
        compose.waitUntil(20_000) { compose.onAllNodes(tiles).fetchSemanticsNodes().size == 3 }
        // In the order 1, 2, added, tile 0 is photo 1. Its Asosiy action, a clickable inside the
        // clickable tile, makes that photo primary.
        compose.onAllNodes(tiles)[0].performClick()
        compose.onNode(hasText("Asosiy") and hasClickAction() and hasParent(hasClickAction())).performClick()
        compose.waitUntil(20_000) { st.photos.single { it.id == 1 }.primary }
        // Tile 2 is the added photo.
        compose.onAllNodes(tiles)[2].performClick()
        // The tile's actions take taps again once the primary change has come back.
        val delete = hasText("O'chirish") and hasClickAction() and hasParent(hasClickAction())
        compose.waitForMerged(delete)
        compose.onNode(delete).performClick()
        compose.waitUntil(20_000) { st.photos.none { it.id == added.id } }
        // Photo 2 survives, so the delete acted on the tapped tile's photo and not on some other
        // index.
        assertTrue(st.photos.any { it.id == 2 })
        // The grid drops to two tiles once the deletion comes back.
        compose.waitUntil(20_000) { compose.onAllNodes(tiles).fetchSemanticsNodes().size == 2 }
    }
}
