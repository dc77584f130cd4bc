package uz.vizzano.sifatnazoratchi.feature.auth

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withLink
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import uz.vizzano.sifatnazoratchi.R
import uz.vizzano.sifatnazoratchi.core.ui.components.AppCard
import uz.vizzano.sifatnazoratchi.core.ui.components.AppCheckbox
import uz.vizzano.sifatnazoratchi.core.ui.components.AppTextField
import uz.vizzano.sifatnazoratchi.core.ui.components.ErrorBanner
import uz.vizzano.sifatnazoratchi.core.ui.components.PrimaryButton
import uz.vizzano.sifatnazoratchi.domain.auth.AuthUser
import uz.vizzano.sifatnazoratchi.feature.terms.TermsScreen
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing
import uz.vizzano.sifatnazoratchi.ui.theme.SifatnazoratchiTheme

/**
 * Login ekranining kirish nuqtasi — [LoginViewModel]ni Hilt hal qiladi
 * va uning holatini [LoginScreen] ga (stateless) uzatadi: shu bilan
 * ekranning o'zi ViewModel'siz preview/test qilinadi.
 *
 * @param onLoggedIn muvaffaqiyatli kirish tugagach chaqiriladi.
 */
@Composable
fun LoginRoute(
    onLoggedIn: (AuthUser) -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so login state is not observed in
    // the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on loggedInUser, so onLoggedIn runs once per distinct user value and is skipped while
    // it is null. The form is reset once the user is handed on, so the login screen shown after a
    // logout does not sign the previous user in again.
    LaunchedEffect(state.loggedInUser) {
        state.loggedInUser?.let { viewModel.onLoginHandled(); onLoggedIn(it) }
    }
    LoginScreen(
        state = state,
        onUsernameChange = viewModel::onUsernameChange,
        onPasswordChange = viewModel::onPasswordChange,
        onRememberMeChange = viewModel::onRememberMeChange,
        onTogglePasswordVisibility = viewModel::onTogglePasswordVisibility,
        onSubmit = viewModel::onSubmit,
    )
}

/**
 * Tizimga kirish ekrani — faqat holatni chizadi va hodisalarni uzatadi
 * (MVI — UI = f(state); mantiq ViewModel'da).
 */
@Composable
fun LoginScreen(
    state: LoginUiState,
    onUsernameChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onRememberMeChange: (Boolean) -> Unit,
    onTogglePasswordVisibility: () -> Unit,
    onSubmit: () -> Unit,
) {
    // Kirishdan oldin "Foydalanish shartlari"ni o'qish mumkin:
    // ochiq bo'lsa TermsScreen butun ekranni to'liq qoplaydi (in-app sahifa).
    var showTerms by rememberSaveable { mutableStateOf(false) }
    // rememberSaveable keeps the terms page open across configuration changes. The early return
    // removes the login form from composition, so its scroll position starts over on return.
    if (showTerms) {
        TermsScreen(onBack = { showTerms = false })
        return
    }
    // Fon butun ekranni to'ldiradi; kontent esa inset-xavfsiz qoladi.
    val keyboard = LocalSoftwareKeyboardController.current
    // Modifier order matters here. The background comes before the insets so it extends under the
    // system bars, and imePadding comes before verticalScroll so the scroll viewport shrinks above
    // the keyboard.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.surfaceApp)
            // Status qatoriga tushib qolmaslik uchun kontent tepa tizim panelidan
            // balandroq turadi; navigatsiya qatori uchun ham xuddi shunday.
            .systemBarsPadding()
            // Klaviatura ochilganda formani ko'rinadigan joyda saqlaydi. Login,
            // parol va tugma doim tepadan scroll orqali yetib boriladigan bo'ladi.
            .imePadding()
            .verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center)
                .padding(horizontal = Spacing.s4, vertical = Spacing.s6),
            horizontalAlignment = Alignment.Start,
        ) {
            // Logotip kartaning ICHIDA turadi (header ham ichki padding
            // ichida).
            AppCard(
                contentPadding = Spacing.s6,
            ) {
                // ── Brend belgisi (kartaning ustki chap burchagida) ──
                BrandMark()
                Spacer(Modifier.height(Spacing.s4))
                Text("Tizimga kirish", style = AppType.h1Mobile, color = Palette.textStrong)
                Spacer(Modifier.height(Spacing.s1))
                Text(
                    "Hisobingizga kirish uchun login va parolingiz kiriting",
                    style = AppType.body,
                    color = Palette.textSecondary,
                )
                Spacer(Modifier.height(Spacing.s6))
                // ── Umumiy xato ──
                // AnimatedVisibility: xato banneri silliq fade+expand bilan
                // paydo bo'ladi va fade+shrink bilan yo'qoladi.
                AnimatedVisibility(
                    visible = state.formError != null,
                    enter = fadeIn() + expandVertically(),
                    exit = fadeOut() + shrinkVertically(),
                ) {
                    // The spacer sits inside the animated block so the gap below the banner
                    // appears and collapses with it. Without an error there is no extra space
                    // above the fields.
                    Column {
                        // During the exit animation formError is already null, so orEmpty keeps
                        // the shrinking banner rendering an empty message instead of needing a
                        // non-null value.
                        ErrorBanner(state.formError.orEmpty())
                        Spacer(Modifier.height(Spacing.s4))
                    }
                }
                // ── Forma maydonlari ──
                AppTextField(
                    value = state.username,
                    onValueChange = onUsernameChange,
                    placeholder = "Login",
                    error = state.usernameError,
                    enabled = !state.isLoading,
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Next,
                )
                Spacer(Modifier.height(Spacing.s4))
                // The Done action calls onSubmit without checking canSubmit, so onSubmit can be
                // reached in any state, including while loading.
                AppTextField(
                    value = state.password,
                    onValueChange = onPasswordChange,
                    placeholder = "Parol",
                    error = state.passwordError,
                    enabled = !state.isLoading,
                    isPassword = true,
                    passwordVisible = state.passwordVisible,
                    onTogglePasswordVisibility = onTogglePasswordVisibility,
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                    keyboardActions = KeyboardActions(onDone = {
                        keyboard?.hide()
                        onSubmit()
                    }),
                )
                Spacer(Modifier.height(Spacing.s3))
                // ── "Meni eslab qol" ──
                AppCheckbox(
                    checked = state.rememberMe,
                    onCheckedChange = onRememberMeChange,
                    label = "Meni eslab qol",
                    enabled = !state.isLoading,
                )
                Spacer(Modifier.height(Spacing.s5))
                // ── Asosiy aksiya ──
                PrimaryButton(
                    text = if (state.isLoading) "Kirilmoqda" else "Kirish",
                    onClick = {
                        keyboard?.hide()
                        onSubmit()
                    },
                    enabled = state.canSubmit,
                    loading = state.isLoading,
                )

                Spacer(Modifier.height(Spacing.s4))
                // The keyboard is hidden before the form is replaced, so it does not stay open
                // over the terms page.
                TermsConsent(onOpenTerms = {
                    keyboard?.hide()
                    showTerms = true
                })
            }
        }
    }
}

/**
 * Kirish tugmasi ostidagi rozilik matni — faqat "Foydalanish shartlari"
 * qismi bosiladi.
 */
@Composable
private fun TermsConsent(onOpenTerms: () -> Unit) {
    // A Clickable annotation runs the callback in the app instead of opening a URL. The "terms"
    // tag only labels the span.
    val termsLink = LinkAnnotation.Clickable(
        tag = "terms",
        styles = TextLinkStyles(SpanStyle(color = Palette.primary600)),
        linkInteractionListener = { onOpenTerms() },
    )
    Text(
        buildAnnotatedString {
            append("Kirish orqali siz ")
            // Only the text inside withLink is tappable. The suffix appended after it joins the
            // word without a space and is not part of the link.
            withLink(termsLink) { append("Foydalanish shartlari") }
            append("ga rozilik bildirasiz.")
        },
        style = AppType.caption,
        color = Palette.textMuted,
    )
}

/**
 * Forma kartasi ichidagi brend belgisi (logotip rasmi; ContentScale.Fit,
 * ekran o'quvchi matni string resursidan olinadi).
 */
@Composable
private fun BrandMark() {
    // Fit scales the logo to lie entirely within the 96dp box and keeps its aspect ratio, leaving
    // blank bands on the shorter side.
    Image(
        painter = painterResource(R.drawable.vizzano_logo),
        contentDescription = stringResource(R.string.vizzano_logo_description),
        modifier = Modifier.size(96.dp),
        contentScale = ContentScale.Fit,
    )
}

// ── Preview holatlari ──
@Preview(name = "Kirish — bo'sh")
@Composable
private fun LoginPreviewEmpty() {
    // The previews use the LoginUiState defaults with no-op callbacks, so nothing reacts to input.
    SifatnazoratchiTheme { LoginScreen(LoginUiState(), {}, {}, {}, {}, {}) }
}

@Preview(name = "Kirish — xato")
@Composable
private fun LoginPreviewError() {
    SifatnazoratchiTheme {
        LoginScreen(
            LoginUiState(formError = "Login yoki parol noto'g'ri"),
            {}, {}, {}, {}, {},
        )
    }
}

@Preview(name = "Kirish — yuklanmoqda")
@Composable
private fun LoginPreviewLoading() {
    SifatnazoratchiTheme { LoginScreen(LoginUiState(isLoading = true), {}, {}, {}, {}, {}) }
}
