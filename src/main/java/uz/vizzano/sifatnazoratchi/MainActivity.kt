package uz.vizzano.sifatnazoratchi

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.util.Consumer
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import uz.vizzano.sifatnazoratchi.core.push.AppForegroundState
import uz.vizzano.sifatnazoratchi.core.push.RequestNotificationPermission
import uz.vizzano.sifatnazoratchi.core.push.PushType
import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeClient
import uz.vizzano.sifatnazoratchi.core.tracking.RequestTrackingPermission
import uz.vizzano.sifatnazoratchi.core.update.UpdatePrompt
import uz.vizzano.sifatnazoratchi.feature.auth.LoginRoute
import uz.vizzano.sifatnazoratchi.feature.main.MainScaffold
import uz.vizzano.sifatnazoratchi.feature.main.MainTab
import uz.vizzano.sifatnazoratchi.feature.main.SessionState
import uz.vizzano.sifatnazoratchi.feature.main.SessionViewModel
import uz.vizzano.sifatnazoratchi.ui.theme.SifatnazoratchiTheme

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var realtimeClient: RealtimeClient

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before super.onCreate(), or the splash theme is not
        // swapped out correctly.
        val splash = installSplashScreen()
        super.onCreate(savedInstanceState)

        // Keep the splash on screen until the session check has completed.
        var sessionReady = false
        // Polled on every frame until AppRoot reports the session outcome. sessionReady is a
        // captured local, so it is set to true and never reset.
        splash.setKeepOnScreenCondition { !sessionReady }

        // Tell the realtime client about foreground/background transitions. The app-wide callback
        // holds the singleton client, not this activity, so a destroyed activity is not kept.
        val client = realtimeClient
        AppForegroundState.onChange = { inForeground ->
            if (inForeground) client.onEnterForeground() else client.onEnterBackground()
        }

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(
                android.graphics.Color.TRANSPARENT,
                android.graphics.Color.TRANSPARENT,
            ),
            navigationBarStyle = SystemBarStyle.light(
                android.graphics.Color.TRANSPARENT,
                android.graphics.Color.TRANSPARENT,
            ),
        )
        setContent {
            // A push tap (new intent) jumps to the matching tab once — incoming QC-check status →
            // Defects, chat → Chat.
            var targetTab by remember { mutableStateOf(intent.toTargetTab()) }
            // Keyed on Unit, so the listener is registered once for this composition and removed
            // on dispose. This keeps it from outliving the activity content.
            DisposableEffect(Unit) {
                val listener = Consumer<Intent> { newIntent ->
                    newIntent.toTargetTab()?.let { targetTab = it }
                }
                addOnNewIntentListener(listener)
                onDispose { removeOnNewIntentListener(listener) }
            }
            SifatnazoratchiTheme {
                AppRoot(
                    onSessionChecked = { sessionReady = true },
                    initialTab = targetTab,
                    onTabConsumed = { targetTab = null },
                )
                // In-app update prompt.
                UpdatePrompt()
            }
        }
    }
}

/**
 * The when is exhaustive, so a new PushType must be mapped here. A null intent or missing extra
 * goes through PushType.from like any other value.
 */
private fun Intent?.toTargetTab(): MainTab? = when (PushType.from(this?.getStringExtra("push_type"))) {
    PushType.QcFail -> MainTab.Defects   // incoming QC-check status
    PushType.ChatMessage, PushType.ChatReaction -> MainTab.Chat
    PushType.Unknown -> null
}

@Composable
private fun AppRoot(
    onSessionChecked: () -> Unit,
    initialTab: MainTab?,
    onTabConsumed: () -> Unit,
    viewModel: SessionViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    when (val s = state) {
        SessionState.Checking -> Unit // splash covers this; render nothing
        SessionState.LoggedOut -> {
            // Runs on every recomposition. That is harmless because it only sets a flag to true.
            onSessionChecked()
            LoginRoute(onLoggedIn = viewModel::onLoggedIn)
        }
        is SessionState.LoggedIn -> {
            onSessionChecked()
            // Ask for the notification permission once we're signed in.
            RequestNotificationPermission()
            // Ask for the tracking (location) permission once we're signed in.
            RequestTrackingPermission()
            // Keyed on the user so signing in as a different account rebuilds the whole signed-in
            // tree, wiping every screen's state tied to the previous user. The screens' ViewModels
            // live in the tree's own store, cleared when the key leaves; the activity's store
            // would hand back those loaded for the previous user.
            key(s.user.id) {
                val parent = LocalViewModelStoreOwner.current as HasDefaultViewModelProviderFactory
                val owner = remember {
                    object : ViewModelStoreOwner, HasDefaultViewModelProviderFactory by parent {
                        override val viewModelStore = ViewModelStore()
                    }
                }
                DisposableEffect(owner) { onDispose { owner.viewModelStore.clear() } }
                CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                    MainScaffold(
                        user = s.user,
                        initialTab = initialTab,
                        onInitialTabConsumed = onTabConsumed,
                        onLogout = viewModel::onLogout,
                    )
                }
            }
        }
    }
}
