/*
 * Runs each repository against the stub server with the app's own wiring and checks the mapped
 * domain results against the seed data. The host rule starts the server and sets the base URL.
 * Every repository is lazy, so OkHttp and Retrofit are built only on first use. Most tests call
 * logIn first, which puts a token in the shared TokenStore that the OkHttp client reads. Expected
 * values that depend on today are computed from the server's state under its lock, not written as
 * fixed text.
 */
package uz.vizzano.sifatnazoratchi.data

import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.SifatNazoratchiApp
import uz.vizzano.sifatnazoratchi.core.network.toAbsoluteMediaUrl
import uz.vizzano.sifatnazoratchi.data.auth.AuthRepository
import uz.vizzano.sifatnazoratchi.data.auth.AuthRepositoryImpl
import uz.vizzano.sifatnazoratchi.data.chat.ChatRepository
import uz.vizzano.sifatnazoratchi.data.chat.ChatRepositoryImpl
import uz.vizzano.sifatnazoratchi.data.chat.ChatResult
import uz.vizzano.sifatnazoratchi.data.defect.DefectRepository
import uz.vizzano.sifatnazoratchi.data.defect.DefectRepositoryImpl
import uz.vizzano.sifatnazoratchi.data.profile.ProfileRepository
import uz.vizzano.sifatnazoratchi.data.profile.ProfileRepositoryImpl
import uz.vizzano.sifatnazoratchi.data.rating.RatingRepository
import uz.vizzano.sifatnazoratchi.data.rating.RatingRepositoryImpl
import uz.vizzano.sifatnazoratchi.data.story.StoryRepository
import uz.vizzano.sifatnazoratchi.data.story.StoryRepositoryImpl
import uz.vizzano.sifatnazoratchi.data.story.StoryResult
import uz.vizzano.sifatnazoratchi.data.work.WorkRepository
import uz.vizzano.sifatnazoratchi.data.work.WorkRepositoryImpl
import uz.vizzano.sifatnazoratchi.di.NetworkModule
import uz.vizzano.sifatnazoratchi.domain.auth.AuthError
import uz.vizzano.sifatnazoratchi.domain.auth.LoginResult
import uz.vizzano.sifatnazoratchi.domain.chat.ChatKind
import uz.vizzano.sifatnazoratchi.domain.defect.DefectFilter
import uz.vizzano.sifatnazoratchi.domain.defect.DefectPenalty
import uz.vizzano.sifatnazoratchi.domain.defect.DefectResult
import uz.vizzano.sifatnazoratchi.domain.defect.PenaltyKind
import uz.vizzano.sifatnazoratchi.domain.profile.PaymentType
import uz.vizzano.sifatnazoratchi.domain.profile.ProfileResult
import uz.vizzano.sifatnazoratchi.domain.rating.RatingResult
import uz.vizzano.sifatnazoratchi.domain.work.OrderDetailResult
import uz.vizzano.sifatnazoratchi.domain.work.OrderStatus
import uz.vizzano.sifatnazoratchi.domain.work.QcStage
import uz.vizzano.sifatnazoratchi.domain.work.QcStageDetail
import uz.vizzano.sifatnazoratchi.domain.work.WorkResult
import uz.vizzano.sifatnazoratchi.stub.Defect as StubDefect

/**
 * The data layer against the stand-in server: each repository built as the app's Hilt graph builds
 * it (the app's own injected TokenStore, NetworkModule's providers, RepositoryModule's impls), and
 * its domain results checked against the seed.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    @get:Rule(order = 0) val host = AppHostRule()

    private val app get() = ApplicationProvider.getApplicationContext<SifatNazoratchiApp>()
    /**
     * The store is taken from the application, so tokens written by login and tokens read by the
     * OkHttp client live in one place.
     */
    private val tokenStore get() = app.tokenStore
    private val json = NetworkModule.provideJson()
    // Built on first use, after the host rule has pointed the base URL at the stand-in.
    private val retrofit by lazy { NetworkModule.provideRetrofit(NetworkModule.provideOkHttp(tokenStore), json) }
    private val auth: AuthRepository by lazy { AuthRepositoryImpl(NetworkModule.provideAuthApi(retrofit), tokenStore, app, json) }
    private val work: WorkRepository by lazy { WorkRepositoryImpl(NetworkModule.provideWorkApi(retrofit), tokenStore, json) }
    private val defects: DefectRepository by lazy { DefectRepositoryImpl(NetworkModule.provideDefectApi(retrofit), tokenStore, json) }
    private val chat: ChatRepository by lazy { ChatRepositoryImpl(NetworkModule.provideChatApi(retrofit), json) }
    private val profile: ProfileRepository by lazy { ProfileRepositoryImpl(NetworkModule.provideProfileApi(retrofit), json, app) }
    private val rating: RatingRepository by lazy { RatingRepositoryImpl(NetworkModule.provideRatingApi(retrofit), json) }
    private val stories: StoryRepository by lazy { StoryRepositoryImpl(app, NetworkModule.provideStoryApi(retrofit), json) }

    /**
     * These are read through host.server on every access, so they follow the server currently
     * running.
     */
    private val state get() = host.server.state
    private val today get() = state.today
    /**
     * Dates in domain results are compared as dd.MM.yyyy text built with this formatter.
     */
    private val display = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    private fun logIn() = runBlocking {
        // The calling test fails at once if login does not succeed, so later failures point at the
        // feature under test.
        assertTrue(auth.login("dilnoza", "otk12345", remember = false) is LoginResult.Success)
    }

    // region Auth

    @Test
    fun loginMapsTheUserAndStoresItsToken() = runBlocking {
        // The username has surrounding spaces, yet the login succeeds as user 1.
        val result = auth.login(" dilnoza ", "otk12345", remember = true)

        val user = (result as LoginResult.Success).user
        assertEquals(1, user.id)
        assertEquals("dilnoza", user.username)
        assertEquals("Dilnoza Yusupova", user.displayName)
        assertEquals("otk", user.primaryRole)
        assertEquals(listOf("otk"), user.roles)
        assertEquals(1, user.employeeId)
        assertEquals(1, user.branchId)
        // The expected URL is built with the same toAbsoluteMediaUrl the mapping uses, so it does
        // not depend on the base URL.
        assertEquals("storage/photos/1.jpg".toAbsoluteMediaUrl(), user.avatarUrl)
        val token = tokenStore.getToken()
        // The token now held locally must map to user 1 in the server's token table, read under
        // the same lock as requests.
        assertEquals(1, synchronized(state) { state.tokens[token] })
        // With remember = true the token is kept, and the cached user equals the mapped one.
        assertTrue(tokenStore.hasStoredToken())
        assertEquals(user, tokenStore.getUser())
        assertTrue(auth.isLoggedIn())
    }

    @Test
    fun refusedAndUnreachableLoginsBecomeAuthErrors() = runBlocking {
        assertEquals(
            LoginResult.Failure(AuthError.InvalidCredentials("Login yoki parol noto'g'ri")),
            auth.login("dilnoza", "wrong-password", remember = false),
        )
        // A whitespace-only username and an empty password both produce field messages under
        // AuthError.Validation.
        assertEquals(
            LoginResult.Failure(
                AuthError.Validation(mapOf("username" to listOf("Login kiritilmagan"), "password" to listOf("Parol kiritilmagan"))),
            ),
            auth.login("  ", "", remember = false),
        )
        // With the server stopped the request cannot connect. That maps to AuthError.Network, and
        // the failed attempt leaves the user logged out.
        host.server.stop()
        assertEquals(LoginResult.Failure(AuthError.Network), auth.login("dilnoza", "otk12345", remember = false))
        assertFalse(auth.isLoggedIn())
    }

    // endregion
    // region Work

    @Test
    fun ordersAndOrderDetailCarryStageCounts() = runBlocking {
        logIn()

        val orders = (work.orders() as WorkResult.Success).data.orders
        // The list is compared in order, so both the set of orders and their sequence must match.
        assertEquals(listOf(101, 102, 103, 104, 105), orders.map { it.orderId })
        val first = orders.first()
        assertEquals("#2451 Yozgi ko'ylak", first.name)
        assertEquals("Ayollar ko'ylagi", first.modelName)
        assertEquals("Yozgi ko'ylak", first.submodelName)
        assertEquals(OrderStatus.Checking, first.status)
        // QcStage equality compares every field, so each checked, total and failed count must
        // match exactly.
        assertEquals(
            listOf(
                QcStage(11, "Yoqa tikish", checked = 46, total = 120, failed = 1),
                QcStage(12, "Yeng ulash", checked = 38, total = 120, failed = 1),
                QcStage(14, "Etak bukish", checked = 20, total = 120, failed = 0),
                QcStage(16, "Dazmollash", checked = 0, total = 120, failed = 0),
            ),
            first.stages,
        )

        // Order 105 is requested on its own and is the one expected to be completed.
        val detail = (work.orderDetail(105) as OrderDetailResult.Success).data
        assertEquals("#2440 Klassik ko'ylak", detail.orderName)
        assertEquals(OrderStatus.Completed, detail.status)
        // Dilnoza's active second checks on this order: four of 300 (one reversed).
        assertEquals(1200.0, detail.earnedTotal, 0.0)
        assertEquals(
            listOf(
                QcStageDetail(11, "Yoqa tikish", 450.0, goodCount = 98, failCount = 2, failPendingCount = 0),
                QcStageDetail(12, "Yeng ulash", 600.0, goodCount = 99, failCount = 1, failPendingCount = 0),
                QcStageDetail(16, "Dazmollash", 300.0, goodCount = 100, failCount = 0, failPendingCount = 0),
            ),
            detail.stages,
        )
    }

    // endregion
    // region Defects

    @Test
    fun defectsComeInPagesWithTotals() = runBlocking {
        logIn()
        // Seven more pending defects make eleven: more than one page of ten.
        synchronized(state) {
            repeat(7) {
                state.addDefect(StubDefect(state.nextId(), orderId = 104, tarificationId = 13, employeeId = 6, createdBy = 1, at = state.now()))
            }
        }

        val first = (defects.defects(DefectFilter.Unfixed, page = 1) as DefectResult.Success).page
        // With 11 pending defects and 10 per page, page 1 holds 10 and has more; page 2 holds the
        // last one.
        assertEquals(10, first.items.size)
        assertEquals(11, first.total)
        assertTrue(first.hasMore)
        val last = (defects.defects(DefectFilter.Unfixed, page = 2) as DefectResult.Success).page
        assertEquals(2, last.page)
        assertFalse(last.hasMore)
        // The oldest pending defect, seed #3.
        val oldest = last.items.single()
        // The defects added now sit on page 1, and seed 3 is alone on page 2, so the listing runs
        // newest first.
        assertEquals(3, oldest.id)
        assertEquals("#2458 Polo futbolka", oldest.orderName)
        assertEquals("Polo", oldest.productType)
        assertEquals("Tugma qadash", oldest.stageName)
        assertEquals(15, oldest.stageTarificationId)
        assertEquals("Gulnora Ergasheva", oldest.employee?.name)
        assertEquals("Jasur Karimov", oldest.otkEmployee)
        // The date is relative to today, so it is compared through the formatter rather than as
        // fixed text; the time comes out as HH:mm.
        assertEquals(today.minusDays(2).format(display), oldest.date)
        assertEquals("11:05", oldest.time)
        assertEquals("storage/defects/3.jpg".toAbsoluteMediaUrl(), oldest.imageUrl)
        assertEquals(listOf(DefectPenalty("Gulnora Ergasheva", -250.0, PenaltyKind.Penalty)), oldest.penalties)
        assertTrue(oldest.canConfirmFix)

        val fixed = (defects.defects(DefectFilter.Fixed, page = 1) as DefectResult.Success).page
        // Both sides are sorted, so only the set of fixed ids is checked, not their order.
        assertEquals(listOf(4, 7, 5, 6).sorted(), fixed.items.map { it.id }.sorted())
        assertEquals(4, fixed.total)
        assertTrue(fixed.items.all { it.isFixed && it.fixedByEmployee != null && !it.canConfirmFix })
    }

    // endregion
    // region Chat

    @Test
    fun chatsAndMessagesAreMapped() = runBlocking {
        logIn()

        val chats = (chat.chats() as ChatResult.Success).data
        // Newest last message first: the personal chat (25 min ago), the OTK group (40 min), the announcements (3 h).
        assertEquals(listOf(3, 1, 2), chats.map { it.id })
        val personal = chats.first()
        assertEquals(ChatKind.Personal, personal.kind)
        assertEquals("Malika Tursunova", personal.name)
        assertEquals(4, personal.otherUserId)
        assertEquals("storage/photos/3.jpg".toAbsoluteMediaUrl(), personal.imageUrl)
        assertEquals("To'g'irlab qo'ydim, tekshirib bering.", personal.lastMessage)
        // The expected badge is counted from the server's messages: those in chat 3 sent by anyone
        // but user 1 that lack user 1 in readBy.
        val unread = synchronized(state) { state.messages.count { it.chatId == 3 && it.senderId != 1 && 1 !in it.readBy } }
        assertEquals(unread, personal.newMessageCount)
        assertEquals(ChatKind.Group, chats[1].kind)
        assertEquals("OTK bo'limi", chats[1].name)

        // page = null asks for the first page, and currentUserId = 1 is what each message's isMine
        // is decided against.
        val messages = (chat.messages(3, page = null, currentUserId = 1) as ChatResult.Success).data
        assertEquals(
            listOf("Malika opa, #2451 dagi yoqa chokini qayta ko'rib chiqing.", "Xo'p, hozir to'g'irlayman.", "To'g'irlab qo'ydim, tekshirib bering."),
            messages.map { it.text },
        )
        // Only the first message is from user 1, so only it is marked as mine.
        assertEquals(listOf(true, false, false), messages.map { it.isMine })
        assertEquals("Malika Tursunova", messages[1].senderName)
        assertEquals("10:20", messages[0].time)
        // sentOn is a LocalDate; the first message was sent yesterday.
        assertEquals(today.minusDays(1), messages[0].sentOn)
    }

    // endregion
    // region Profile

    @Test
    fun profileForAMonthCarriesTimesAndDates() = runBlocking {
        logIn()
        // Last month is wholly in the stand-in's generated attendance and work.
        val month = YearMonth.from(today).minusMonths(1)
        // Dates are passed as LocalDate.toString text (yyyy-MM-dd). Since that form sorts as text,
        // the string range in from..to below also works.
        val from = month.atDay(1).toString()
        val to = month.atEndOfMonth().toString()

        val p = (profile.profile(from, to) as ProfileResult.Success).profile
        assertEquals(1, p.employeeId)
        assertEquals("Dilnoza Yusupova", p.name)
        assertEquals("dilnoza", p.username)
        assertEquals(PaymentType.Monthly, p.paymentType)
        assertEquals(4_500_000.0, p.salary, 0.0)
        assertEquals(1_250_000.0, p.balance, 0.0)

        // Check-in and check-out come through as "HH:mm" for each attendance day the server sent.
        val expected = synchronized(state) {
            // substring(11, 16) keeps the HH:mm part of an ISO date-time such as
            // "2024-01-05T08:30:00", giving "08:30".
            state.attendance.filter { it.employeeId == 1 && it.date in from..to }
                .map { Triple(it.date, it.checkIn?.substring(11, 16), it.checkOut?.substring(11, 16)) }
        }
        // Requiring at least 20 check-ins keeps an empty month from passing the equality check
        // trivially.
        assertTrue(expected.count { it.second != null } >= 20)
        assertEquals(expected, p.attendance.map { Triple(it.date, it.checkIn, it.checkOut) })
        assertTrue(p.attendance.filter { it.checkIn != null }.all { it.isPresent })

        assertTrue(p.works.isNotEmpty())
        // Every work row has the same operation and order, with earned at 200 per piece; for
        // example, 5 pieces give 1000.0.
        assertTrue(p.works.all { it.operationName == "Qadoqlash" && it.orderName == "#2440 Klassik ko'ylak" && it.earned == it.quantity * 200.0 })
        assertTrue(p.coefficient.percent > 0.0)

        // single requires the seed to hold exactly one department change and one salary change.
        val change = p.departmentChanges.single()
        assertEquals(today.minusDays(200).format(display), change.date)
        assertEquals("09:00", change.time)
        assertEquals("Tikuv sexi", change.from)
        assertEquals("Sifat nazorati", change.to)
        val salary = p.salaryChanges.single()
        assertEquals(today.minusDays(180).format(display), salary.date)
        assertEquals(3_800_000.0 to 4_500_000.0, salary.from to salary.to)
    }

    // endregion
    // region Rating

    @Test
    fun topEarnersAreRankedWithTheirWorks() = runBlocking {
        logIn()
        // A recent working day on which Malika (absent four days ago) worked.
        val day = generateSequence(today.minusDays(1)) { it.minusDays(1) }
            .first { it.dayOfWeek != java.time.DayOfWeek.SUNDAY && it != today.minusDays(4) }

        val entries = (rating.topEarners(day.toString()) as RatingResult.Success).entries
        // Ranks must run 1 to n in list order, and the list must already be sorted by total
        // earned, highest first.
        assertEquals((1..entries.size).toList(), entries.map { it.rank })
        assertEquals(entries.sortedByDescending { it.totalEarned }, entries)
        assertEquals(
            setOf("Dilnoza Yusupova", "Jasur Karimov", "Malika Tursunova", "Gulnora Ergasheva", "Sardor Aliyev", "Nodira Xolmatova"),
            entries.map { it.name }.toSet(),
        )
        val malika = entries.single { it.employeeId == 4 }
        assertEquals("Brigada-2", malika.group)
        val work = malika.works.single()
        assertEquals("Yoqa tikish", work.operation)
        assertEquals("T-011", work.code)
        assertEquals("Tikuv", work.categoryName)
        assertEquals(45.0, work.second, 0.0)
        // Earned is quantity times 450, and with one work row it equals the employee's total.
        assertEquals(work.quantity * 450.0, work.earned, 0.0)
        assertEquals(work.earned, malika.totalEarned, 0.0)
    }

    // endregion
    // region Stories

    @Test
    fun storiesComeGroupedByEmployee() = runBlocking {
        logIn()

        // Requested as employee 1, so no group is the viewer's own and viewedByMe reflects
        // employee 1's views.
        val groups = (stories.stories(currentEmployeeId = 1) as StoryResult.Success).data
        // Unseen groups first, newest first; then the seen one.
        assertEquals(listOf(2, 4, 6), groups.map { it.employeeId })
        assertEquals(listOf("Jasur Karimov", "Malika Tursunova", "Sardor Aliyev"), groups.map { it.name })
        assertEquals(listOf(true, true, false), groups.map { it.hasUnseen })
        assertTrue(groups.none { it.isMine })
        val malika = groups[1]
        assertEquals(listOf(1, 2), malika.stories.map { it.id })
        assertEquals(listOf(true, false), malika.stories.map { it.viewedByMe })
        // startIndex 1 is the position of the first false in viewedByMe, the first story not yet
        // viewed.
        assertEquals(1, malika.startIndex)
        assertEquals("Yangi kolleksiya namunasi", malika.stories[0].caption)
        assertEquals("storage/stories/1.jpg".toAbsoluteMediaUrl(), malika.stories[0].mediaUrl)
        assertEquals(1, malika.stories[0].viewsCount)
        // Every story must carry a parsed createdAt; none may be null.
        assertTrue(malika.stories.all { it.createdAt != null })
    }

    // endregion
}
