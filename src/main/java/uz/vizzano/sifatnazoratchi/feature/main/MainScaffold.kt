/*
 * Hosts the main signed-in screen: a tab area with a floating bottom bar, and an order detail
 * screen that slides over it. Saveable state holds the selected tab key, the open order id and
 * four flags reported by sub-screens. The outer AnimatedContent picks detail or tabs from
 * openOrderId, and the inner one fades between tab routes. Back presses close the detail first,
 * then return to Home, then exit only on a second press within the time window.
 */
package uz.vizzano.sifatnazoratchi.feature.main

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import uz.vizzano.sifatnazoratchi.core.ui.components.BottomNavItem
import uz.vizzano.sifatnazoratchi.core.ui.components.FloatingBottomNav
import uz.vizzano.sifatnazoratchi.domain.auth.AuthUser
import uz.vizzano.sifatnazoratchi.feature.chat.ChatRoute
import uz.vizzano.sifatnazoratchi.feature.defects.DefectsRoute
import uz.vizzano.sifatnazoratchi.feature.home.HomeRoute
import uz.vizzano.sifatnazoratchi.feature.orderdetail.OrderDetailRoute
import uz.vizzano.sifatnazoratchi.feature.profile.ProfileRoute
import uz.vizzano.sifatnazoratchi.feature.rating.RatingRoute
import uz.vizzano.sifatnazoratchi.ui.theme.Palette

/**
 * After the first Back press on Home, backPressedOnce stays true for this long, and a second press
 * in that span finishes the Activity.
 */
private const val BackToExitWindowMs = 2_000L
/**
 * The screen being covered moves only part of its width. For a 400 px wide screen it moves 400 / 4
 * = 100 px, while the incoming screen slides the full 400 px.
 */
private const val DetailParallaxDivisor = 4

val MainTabContentBottomPadding: Dp = 88.dp

/**
 * The caller should clear initialTab in onInitialTabConsumed. The effect only re-runs when the
 * value changes, so asking for the same tab again without a reset in between does nothing.
 */
@Composable
fun MainScaffold(
    user: AuthUser,
    initialTab: MainTab? = null,
    onInitialTabConsumed: () -> Unit = {},
    onLogout: () -> Unit,
) {
    // Only the key is stored and compared here. MainTab.fromKey turns it back into a tab for the
    // content switch.
    var selectedTab by rememberSaveable { mutableStateOf(MainTab.Home.key) }
    // null bo'lsa — ro'yxat, raqam bo'lsa — o'sha buyurtmaning detali.
    var openOrderId by rememberSaveable { mutableStateOf<Int?>(null) }
    // Chat/profil/reyting/defektlar ichki ekranlarining ochiq yoki yopiq holatini bu yerda kuzatib,
    // ulardan biri ochiq bo'lsa asosiy tab barini vaqtinchalik yashiramiz.
    var chatOpen by rememberSaveable { mutableStateOf(false) }
    // Each of these flags changes only through its route's callback. Because they are saveable,
    // the bar stays hidden after recreation until the route reports false.
    var profileOpen by rememberSaveable { mutableStateOf(false) }
    var ratingOpen by rememberSaveable { mutableStateOf(false) }
    var defectsOpen by rememberSaveable { mutableStateOf(false) }

    // Bosh tabda orqaga tugmasi belgilangan vaqt ichida 2 marta bosilganda ilovadan chiqish uchun.
    var backPressedOnce by remember { mutableStateOf(false) }
    // Used both for the Toast and, through a cast, to finish the hosting Activity.
    val context = LocalContext.current
    // The effect restarts on every change of the flag. When the flag becomes true, it waits out
    // the window and then clears it. If the flag changes first, the pending delay is cancelled.
    LaunchedEffect(backPressedOnce) {
        if (backPressedOnce) {
            delay(BackToExitWindowMs)
            backPressedOnce = false
        }
    }

    // Home ro'yxati ekrani vaqtincha yo'qolsa, scroll pozitsiyasini eslab turish uchun.
    val listState = rememberLazyListState()

    // Tashqaridan berilgan tab — ochiq buyurtma detalini yopib, so'ralgan tabga o'tkazadi.
    LaunchedEffect(initialTab) {
        // Null means no outside request, so the current tab and detail are kept.
        if (initialTab != null) {
            selectedTab = initialTab.key
            openOrderId = null
            // After this the caller may pass null, which re-runs the effect with no effect.
            onInitialTabConsumed()
        }
    }

    // Profil tabi uchun foydalanuvchi avatari, qolgan tablar uchun esa oddiy ikonka.
    val bottomNavItems = remember(user.avatarUrl) {
        // One item per MainTab entry, in declaration order. The list is rebuilt only when the
        // avatar URL changes.
        MainTab.entries.map { tab ->
            BottomNavItem(
                key = tab.key,
                label = tab.label,
                icon = tab.icon,
                avatarUrl = if (tab == MainTab.Profile) user.avatarUrl else null,
            )
        }
    }

    // Buyurtma ro'yxati ↔ detal almashinuvi: keyingi ekran chetdan slayd bo'lib kelib,
    // oldingisini surib chiqadi.
    AnimatedContent(
        targetState = openOrderId,
        transitionSpec = {
            if (targetState != null) {
                (slideInHorizontally(tween(200)) { it } togetherWith
                    slideOutHorizontally(tween(200)) { -it / DetailParallaxDivisor })
            } else {
                (slideInHorizontally(tween(200)) { -it / DetailParallaxDivisor } togetherWith
                    slideOutHorizontally(tween(200)) { it })
            }.using(SizeTransform(clip = false))
        },
        label = "orderDetailTransition",
    ) { detailOrderId ->
        if (detailOrderId != null) {
            // Detail ochiq — orqaga butoni buyurtma ro'yxatiga qaytaradi (tabni o'zgartirmaydi).
            BackHandler { openOrderId = null }
            // The detail fills the screen, and no bottom bar is composed on this branch.
            Box(modifier = Modifier.fillMaxSize().background(Palette.surfaceApp)) {
                OrderDetailRoute(
                    orderId = detailOrderId,
                    onBack = { openOrderId = null },
                )
            }
        } else {
            // Orqaga butoni: asosiy tabda 2 marta bosilganda chiqiladi, qolgan tablardan esa avval asosiy
            // tabga qaytariladi.
            BackHandler {
                // Branch order matters. Leaving a non-Home tab is checked first, so exiting is
                // only possible from Home.
                when {
                    selectedTab != MainTab.Home.key -> {
                        selectedTab = MainTab.Home.key
                        // Clears any pending exit so the next press on Home starts a fresh
                        // two-press sequence.
                        backPressedOnce = false
                    }
                    // If the context is not an Activity, the second press does nothing.
                    backPressedOnce -> (context as? Activity)?.finish()
                    else -> {
                        // Setting the flag starts the timer effect above, which clears it after
                        // BackToExitWindowMs.
                        backPressedOnce = true
                        Toast.makeText(context, "Chiqish uchun yana bir marta bosing", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // A Box lets the bottom bar overlay the tab content, aligned at the bottom center.
            Box(modifier = Modifier.fillMaxSize().background(Palette.surfaceApp)) {
                // Tab kontenti almashganda fade bilan yangilanadi.
                AnimatedContent(
                    targetState = MainTab.fromKey(selectedTab),
                    transitionSpec = {
                        fadeIn(tween(140)) togetherWith
                            fadeOut(tween(140))
                    },
                    label = "mainTabContent",
                ) { tab ->
                    when (tab) {
                        // listState is remembered outside the outer AnimatedContent, so the list
                        // scroll position survives opening and closing a detail. onOrderClick
                        // switches the outer content to that order.
                        MainTab.Home -> HomeRoute(
                            user = user,
                            listState = listState,
                            onOrderClick = { openOrderId = it },
                        )
                        // Each full-screen callback below sets the matching flag, which hides or
                        // shows the bottom bar.
                        MainTab.Defects -> DefectsRoute(
                            onFullScreenChange = { defectsOpen = it },
                        )
                        MainTab.Chat -> ChatRoute(
                            user = user,
                            onConversationOpenChange = { chatOpen = it },
                        )
                        MainTab.Rating -> RatingRoute(
                            currentEmployeeId = user.employeeId,
                            onFullScreenChange = { ratingOpen = it },
                        )
                        // Logout is passed straight through to the caller, with no local state
                        // reset here.
                        MainTab.Profile -> ProfileRoute(
                            onFullScreenChange = { profileOpen = it },
                            onLogout = onLogout,
                        )
                    }
                }

                // Sub-ekranlardan birortasi ochiq bo'lsa, asosiy tab barini yashiramiz.
                if (!chatOpen && !profileOpen && !ratingOpen && !defectsOpen) {
                    // Selecting a tab only changes the key. It does not clear openOrderId, because
                    // the bar exists only while no detail is open.
                    FloatingBottomNav(
                        items = bottomNavItems,
                        selectedKey = selectedTab,
                        onSelect = { selectedTab = it },
                        modifier = Modifier.align(Alignment.BottomCenter),
                    )
                }
            }
        }
    }
}
