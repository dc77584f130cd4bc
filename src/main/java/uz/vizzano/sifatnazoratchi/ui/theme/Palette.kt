/*
 * Holds the app's fixed colour values as ARGB constants, grouped by role. Screens read them
 * directly, as the profile screen does with surfaceApp, primary600 and the text colours. Several
 * roles repeat a ramp value as a separate constant, so changing one does not change the other.
 */
package uz.vizzano.sifatnazoratchi.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Colour tokens of the light theme. Ramps run from 50 (lightest) to 950 (darkest); text on the
 * 600 steps and darker is textOnColor (white). Theme.kt maps them to the Material slots.
 */
object Palette {
    // Brand blue.
    val primary50 = Color(0xFFEFF6FF)
    val primary100 = Color(0xFFDBEAFE)
    val primary200 = Color(0xFFBFDBFE)
    val primary300 = Color(0xFF93C5FD)
    val primary600 = Color(0xFF2563EB)
    val primary700 = Color(0xFF1D4ED8)
    val primary800 = Color(0xFF1E40AF)

    // Greys.
    val neutral0 = Color(0xFFFFFFFF)
    val neutral100 = Color(0xFFF3F4F6)
    /**
     * Same value as borderSubtle, kept as a separate constant.
     */
    val neutral200 = Color(0xFFE5E7EB)
    /**
     * Same value as textPlaceholder and borderStrong.
     */
    val neutral400 = Color(0xFF9CA3AF)
    /**
     * Same value as textMuted and borderInteractive.
     */
    val neutral500 = Color(0xFF6B7280)
    /**
     * Same value as textStrong, kept as a separate constant.
     */
    val neutral900 = Color(0xFF111827)
    val neutral950 = Color(0xFF030712)

    // Red: errors, rejected checks, destructive actions.
    val error50 = Color(0xFFFEF2F2)
    val error100 = Color(0xFFFEE2E2)
    val error200 = Color(0xFFFECACA)
    val error600 = Color(0xFFDC2626)
    /**
     * Same value as errorTextOnWhite. The two are separate constants, so changing the red of error
     * text means editing both.
     */
    val error700 = Color(0xFFB91C1C)
    val error800 = Color(0xFF991B1B)
    /** Red dark enough for error text on white. */
    val errorTextOnWhite = Color(0xFFB91C1C)

    // Green: passed checks, success.
    val success50 = Color(0xFFF0FDF4)
    val success600 = Color(0xFF16A34A)
    val success700 = Color(0xFF15803D)

    // Amber: warnings, pending states.
    val warning50 = Color(0xFFFFFBEB)
    val warning100 = Color(0xFFFEF3C7)
    val warning200 = Color(0xFFFDE68A)
    val warning600 = Color(0xFFD97706)
    val warning700 = Color(0xFFB45309)
    val warning800 = Color(0xFF92400E)

    // Cyan: information.
    val info100 = Color(0xFFCFFAFE)
    val info600 = Color(0xFF0891B2)
    val info700 = Color(0xFF0E7490)

    // Surfaces: the app background, cards and sheets, sunken wells (inputs, tracks).
    val surfaceApp = Color(0xFFF5F7FA)
    /**
     * Same value as neutral0 and textOnColor.
     */
    val surfaceCard = Color(0xFFFFFFFF)
    val surfaceSunken = Color(0xFFEEF1F5)

    // Text, strongest to faintest; textOnColor sits on filled primary/error/success colours.
    val textStrong = Color(0xFF111827)
    val textPrimary = Color(0xFF1F2937)
    val textSecondary = Color(0xFF4B5563)
    val textMuted = Color(0xFF6B7280)
    val textPlaceholder = Color(0xFF9CA3AF)
    val textDisabled = Color(0xFFB8BEC7)
    val textOnColor = Color(0xFFFFFFFF)

    // Borders and dividers.
    val borderSubtle = Color(0xFFE5E7EB)
    val borderDefault = Color(0xFFD1D5DB)
    val borderStrong = Color(0xFF9CA3AF)
    val borderInteractive = Color(0xFF6B7280)

    /** Scrim behind dialogs, sheets and the photo viewer. */
    val overlay = Color(0x99000000)
}
