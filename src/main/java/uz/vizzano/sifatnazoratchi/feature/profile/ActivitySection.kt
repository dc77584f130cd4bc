/*
 * Renders the profile's activity tab from an ActivitySummary and an optional BodyWeight, plus a
 * dialog for entering that weight. ActivitySection chooses one of four states, and ActivityContent
 * builds a lazy list: a calorie card, two stat cards, a daily-average card, a header and one
 * DayRow per day. Calories come from caloriesFor, called once for the period totals and once per
 * day, with the same weight each time. WeightDialog keeps the typed text in local state and hands
 * a parsed BodyWeight, or null, to onSave. Private helpers at the end turn numbers and date
 * strings into display text.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Flame
import com.composables.icons.lucide.Footprints
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.MapPin
import com.composables.icons.lucide.Pencil
import com.composables.icons.lucide.TrendingUp

import uz.vizzano.sifatnazoratchi.core.ui.components.AppCard
import uz.vizzano.sifatnazoratchi.core.ui.components.AppTextField
import uz.vizzano.sifatnazoratchi.core.ui.components.PrimaryButton
import uz.vizzano.sifatnazoratchi.core.ui.components.SecondaryButton
import uz.vizzano.sifatnazoratchi.domain.activity.ActivityDay
import uz.vizzano.sifatnazoratchi.domain.activity.ActivitySummary
import uz.vizzano.sifatnazoratchi.domain.activity.BodyWeight
import uz.vizzano.sifatnazoratchi.domain.activity.caloriesFor
import uz.vizzano.sifatnazoratchi.feature.main.MainTabContentBottomPadding
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Activity profile section: steps, distance and estimated calories ([caloriesFor]) with
 * per-day rows; loading, error and empty states.
 */
@Composable
fun ActivitySection(
    summary: ActivitySummary?,
    weight: BodyWeight?,
    isLoading: Boolean,
    error: String?,
    onWeightClick: () -> Unit,
) {
    // Branch order decides precedence: loading beats error and error beats empty, so a stale
    // summary or error is never shown while isLoading is true.
    when {
        // fillMaxSize lets the Box center the spinner within all available space.
        isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
            CircularProgressIndicator(
                Modifier.size(Sizing.iconLg),
                color = Palette.primary600,
                strokeWidth = 2.dp
            )
        }

        // The error text itself is shown to the user, so callers must pass a readable message.
        error != null -> Box(
            Modifier.fillMaxSize().padding(Spacing.s6),
            Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    Lucide.CircleAlert,
                    null,
                    Modifier.size(Sizing.iconXl),
                    tint = Palette.textMuted
                )
                Spacer(Modifier.height(Spacing.s3))
                Text(error, color = Palette.textMuted, style = AppType.body)
            }
        }

        // A summary whose total steps is 0 counts as empty even if its days list has entries, so
        // zero-step days are never listed.
        summary == null || summary.steps == 0 -> EmptyActivity()

        else -> ActivityContent(summary, weight, onWeightClick)
    }
}

@Composable
private fun ActivityContent(summary: ActivitySummary, weight: BodyWeight?, onWeightClick: () -> Unit) {
    // Computed from the period's total steps and distance rather than by adding up the per-day
    // values that DayRow computes.
    val calories = caloriesFor(summary.steps, summary.distanceKm, weight)
    LazyColumn(
        contentPadding = PaddingValues(
            start = Spacing.s5,
            end = Spacing.s5,
            top = Spacing.s2,
            bottom = MainTabContentBottomPadding,
        ),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        // Stable string keys let LazyColumn keep each fixed item's identity across recompositions.
        item(key = "calories") { CaloriesCard(calories, weight, onWeightClick) }
        item(key = "stats") {
            // Both StatCards get weight(1f), so they split the row width equally.
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.s3)) {
                StatCard(
                    Lucide.Footprints,
                    Palette.info600,
                    "Qadam",
                    groupedSteps(summary.steps),
                    Modifier.weight(1f)
                )
                StatCard(
                    Lucide.MapPin,
                    Palette.success600,
                    "Masofa",
                    "${oneDecimal(summary.distanceKm)} km",
                    Modifier.weight(1f)
                )
            }
        }
        // Shows summary.averageSteps and summary.activeDays as given; no averaging happens here.
        item(key = "average") {
            AppCard(contentPadding = Spacing.s4) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Lucide.TrendingUp,
                        null,
                        Modifier.size(Sizing.iconMd),
                        tint = Palette.primary600
                    )
                    Spacer(Modifier.width(Spacing.s3))
                    Column(Modifier.weight(1f)) {
                        Text("Kunlik o'rtacha", color = Palette.textMuted, style = AppType.caption)
                        Text(
                            "${groupedSteps(summary.averageSteps)} qadam",
                            color = Palette.textStrong,
                            style = AppType.label,
                        )
                    }
                    // Rendered as, for example, "12 kun" for 12 active days.
                    Text(
                        "${summary.activeDays} kun",
                        color = Palette.textMuted,
                        style = AppType.caption
                    )
                }
            }
        }
        // Plain header item placed between the summary cards and the per-day rows.
        item(key = "daysHeader", content = { Text("Kunlar", color = Palette.textStrong, style = AppType.label) })
        // Each day is keyed by its date string; LazyColumn requires unique keys, so two days with
        // the same date would throw.
        items(summary.days, key = { it.date }) { DayRow(it, weight) }
    }
}

/**
 * Fixed diameter of the circular flame badge in CaloriesCard.
 */
private val CaloriesIconSize = 56.dp

/**
 * Receives an already computed calorie total; weight is used only to choose the explanation text
 * below it.
 */
@Composable
private fun CaloriesCard(calories: Int, weight: BodyWeight?, onWeightClick: () -> Unit) {
    AppCard(contentPadding = Spacing.s5) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(CaloriesIconSize)
                    .clip(CircleShape)
                    .background(Palette.warning100),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Lucide.Flame, null, Modifier.size(Sizing.iconLg), tint = Palette.warning600)
            }
            Spacer(Modifier.width(Spacing.s4))
            Column(Modifier.weight(1f)) {
                Text("Sarflangan energiya", color = Palette.textMuted, style = AppType.caption)
                Spacer(Modifier.height(Spacing.s1))
                Row(verticalAlignment = Alignment.Bottom) {
                    // groupedSteps is reused for kcal so large totals are grouped too, e.g. 1234
                    // becomes "1 234".
                    Text(groupedSteps(calories), color = Palette.warning600, style = AppType.kpiMobile)
                    Spacer(Modifier.width(Spacing.s2))
                    // The Row aligns children to the bottom; the small bottom padding raises the
                    // unit label off the number's lower edge.
                    Text("kcal", color = Palette.textMuted, style = AppType.body, modifier = Modifier.padding(bottom = Spacing.s1))
                }
            }
        }
        Spacer(Modifier.height(Spacing.s3))
        // Modifier order matters: clip comes before background and clickable so both the fill and
        // the ripple follow the rounded corners, and padding comes after clickable so the padded
        // area is also tappable.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Radius.md))
                .background(Palette.surfaceSunken)
                .clickable(onClick = onWeightClick)
                .padding(Spacing.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // Tells the user which inputs the estimate used: steps alone without a weight,
                // distance and weight with one.
                Text(
                    if (weight == null) "Hisob qadamlar bo'yicha" else "Hisob masofa va vazn bo'yicha",
                    color = Palette.textMuted,
                    style = AppType.caption,
                )
                Text(
                    if (weight == null) "Aniqroq bo'lishi uchun vazningizni kiriting" else "Vazn: ${weight.kg} kg",
                    color = Palette.textPrimary,
                    style = AppType.bodySmall,
                )
            }
            Icon(Lucide.Pencil, "Vaznni o'zgartirish", Modifier.size(Sizing.iconSm), tint = Palette.textMuted)
        }
    }
}

/**
 * The modifier parameter lets the caller pass weight(1f) from inside a Row.
 */
@Composable
private fun StatCard(icon: ImageVector, accent: Color, label: String, value: String, modifier: Modifier = Modifier) {
    AppCard(modifier = modifier, contentPadding = Spacing.s4) {
        Icon(icon, null, Modifier.size(Sizing.iconMd), tint = accent)
        Spacer(Modifier.height(Spacing.s2))
        Text(label, color = Palette.textMuted, style = AppType.caption)
        Text(value, color = Palette.textStrong, style = AppType.h3Mobile)
    }
}

/**
 * Internal rather than private so it can be used outside this file; calories are estimated per day
 * from that day's steps and distance.
 */
@Composable
internal fun DayRow(day: ActivityDay, weight: BodyWeight?) {
    AppCard(contentPadding = Spacing.s4) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(toDisplayDate(day.date), color = Palette.textStrong, style = AppType.label)
                Text(
                    buildString {
                        append("${groupedSteps(day.steps)} qadam")
                        // The distance part is appended only when positive, so a day with 8500
                        // steps and 0.0 km shows just "8 500 qadam".
                        if (day.distanceKm > 0) append(" · ${oneDecimal(day.distanceKm)} km")
                    },
                    color = Palette.textMuted,
                    style = AppType.caption,
                )
            }
            Text(
                "${groupedSteps(caloriesFor(day.steps, day.distanceKm, weight))} kcal",
                color = Palette.warning600,
                style = AppType.numeric,
            )
        }
    }
}

/**
 * Shown when the summary is null or records no steps.
 */
@Composable
private fun EmptyActivity() {
    Column(
        Modifier.fillMaxSize().padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Lucide.Footprints, null, Modifier.size(Sizing.iconXl), tint = Palette.textDisabled)
        Text(
            "Bu oyda harakat qayd etilmagan",
            color = Palette.textMuted,
            style = AppType.body,
            textAlign = TextAlign.Center
        )
        Text(
            "Qadamlar telefon sensoridan yig'iladi — ilova ochiq bo'lmasa ham ishlaydi, lekin ruxsat berilgan bo'lishi kerak",
            color = Palette.textPlaceholder,
            style = AppType.caption,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Weight entry for the calorie estimate. Saving a blank field passes null to [onSave].
 */
@Composable
fun WeightDialog(current: BodyWeight?, onDismiss: () -> Unit, onSave: (BodyWeight?) -> Unit) {
    // remember has no key, so the text is seeded from current only at first composition; e.g. 72
    // kg gives "72" and null gives "", and later changes to current do not reset the field.
    var kg by remember { mutableStateOf(current?.kg?.toString().orEmpty()) }
    val parsed = kg.trim().toIntOrNull()
    // valid needs a number inside BodyWeight.range; invalid flags only non-blank text, so an empty
    // field shows no error.
    val valid = parsed != null && parsed in BodyWeight.range
    val blank = kg.isBlank()
    val invalid = kg.isNotBlank() && !valid
    // Back press or an outside tap calls onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Radius.xxl))
                .background(Palette.surfaceCard)
                .padding(Spacing.s5),
        ) {
            Text("Vazningiz", color = Palette.textStrong, style = AppType.h3Mobile)
            Spacer(Modifier.height(Spacing.s2))
            Text(
                "Kaloriya aniqroq hisoblanadi. Telefonda saqlanadi, hech qayerga yuborilmaydi.",
                color = Palette.textMuted,
                style = AppType.caption,
            )
            Spacer(Modifier.height(Spacing.s4))
            AppTextField(
                value = kg,
                onValueChange = { kg = it.filter(Char::isDigit).take(3) },
                placeholder = "Kilogrammda (masalan 70)",
                error = if (invalid) "${BodyWeight.range.first}-${BodyWeight.range.last} oralig'ida kiriting" else null,
                keyboardType = KeyboardType.Number,
                onClear = { kg = "" }.takeIf { kg.isNotEmpty() },
            )
            Spacer(Modifier.height(Spacing.s4))
            // Cancel calls onDismiss, but Save calls only onSave, so the caller must close the
            // dialog after saving.
            SecondaryButton("Bekor qilish", onDismiss, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(Spacing.s2))
            // A blank field clears the saved weight; otherwise the value must be in range.
            PrimaryButton(
                text = if (blank) "Tozalash" else "Saqlash",
                onClick = { onSave(if (!blank && parsed != null) BodyWeight(parsed) else null) },
                enabled = blank || valid,
            )
        }
    }
}

/**
 * Turns "YYYY-MM-DD" into "DD.MM.YYYY"; any string that does not split into exactly three
 * dash-separated parts is returned unchanged, and the parts themselves are not checked.
 */
private fun toDisplayDate(date: String): String {
    val parts = date.split('-')
    if (parts.size != 3) return date
    return "${parts[2]}.${parts[1]}.${parts[0]}"
}

/** 12345 → "12 345", grouped with non-breaking spaces. */
fun groupedSteps(steps: Int): String = steps.toString().reversed().chunked(3).joinToString("\u00A0").reversed()

/**
 * String.format uses the default locale, so 3.46 may render as "3.5" or "3,5" depending on the
 * device's locale.
 */
private fun oneDecimal(value: Double): String = "%.1f".format(value)
