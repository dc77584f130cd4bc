/*
 * Maps Palette colours and AppType text styles onto Material 3 roles and wraps app content in
 * MaterialTheme with them. The scheme and typography are private top-level values built once, so
 * every call of SifatnazoratchiTheme gets the same instances. Only a light scheme is defined, and
 * nothing here switches on system dark mode.
 */
package uz.vizzano.sifatnazoratchi.ui.theme

import androidx.compose.foundation.text.LocalAutofillHighlightColor
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/**
 * Secondary roles reuse the primary colours, so secondary-styled components look like primary
 * ones. The eight surface and container roles draw on only four tokens (surfaceCard,
 * surfaceSunken, neutral0 and neutral100), so several elevation levels render identically.
 */
private val SifatnazoratchiColorScheme = lightColorScheme(
    primary = Palette.primary600,
    onPrimary = Palette.textOnColor,
    primaryContainer = Palette.primary100,
    onPrimaryContainer = Palette.primary800,
    secondary = Palette.primary600,
    onSecondary = Palette.textOnColor,
    secondaryContainer = Palette.primary100,
    onSecondaryContainer = Palette.primary800,
    tertiary = Palette.info600,
    onTertiary = Palette.textOnColor,
    tertiaryContainer = Palette.info100,
    onTertiaryContainer = Palette.info700,
    background = Palette.surfaceApp,
    onBackground = Palette.textStrong,
    surface = Palette.surfaceCard,
    onSurface = Palette.textStrong,
    surfaceVariant = Palette.surfaceSunken,
    onSurfaceVariant = Palette.textSecondary,
    inverseSurface = Palette.neutral900,
    inverseOnSurface = Palette.neutral0,
    error = Palette.error600,
    onError = Palette.textOnColor,
    errorContainer = Palette.error100,
    onErrorContainer = Palette.error800,
    outline = Palette.borderInteractive,
    outlineVariant = Palette.borderSubtle,
    scrim = Palette.overlay,
    surfaceBright = Palette.neutral0,
    surfaceContainer = Palette.surfaceCard,
    surfaceContainerHigh = Palette.surfaceSunken,
    surfaceContainerHighest = Palette.surfaceSunken,
    surfaceContainerLow = Palette.surfaceCard,
    surfaceContainerLowest = Palette.neutral0,
    surfaceDim = Palette.neutral100,
)

/**
 * Several Material slots share one token: display fills both display sizes, h1 two slots, h3 two,
 * and label three (titleMedium, titleSmall, labelMedium), so editing one AppType style changes
 * every slot mapped to it.
 */
private val SifatnazoratchiTypography = Typography(
    displayLarge = AppType.display,
    displayMedium = AppType.display,
    displaySmall = AppType.h1,
    headlineLarge = AppType.h1,
    headlineMedium = AppType.h2,
    headlineSmall = AppType.h3,
    titleLarge = AppType.h3,
    titleMedium = AppType.label,
    titleSmall = AppType.label,
    bodyLarge = AppType.bodyLarge,
    bodyMedium = AppType.body,
    bodySmall = AppType.bodySmall,
    labelLarge = AppType.button,
    labelMedium = AppType.label,
    labelSmall = AppType.caption,
)

@Composable
fun SifatnazoratchiTheme(content: @Composable () -> Unit) {
    // The transparent colour turns off the autofill highlight on filled text fields. The content
    // colour gives textStrong to text and icons drawn outside any Surface.
    CompositionLocalProvider(
        LocalAutofillHighlightColor provides Color.Transparent,
        LocalContentColor provides Palette.textStrong,
    ) {
        // MaterialTheme sits inside the provider, so the content sees both the scheme and the two
        // locals set above.
        MaterialTheme(
            colorScheme = SifatnazoratchiColorScheme,
            typography = SifatnazoratchiTypography,
            content = content,
        )
    }
}
