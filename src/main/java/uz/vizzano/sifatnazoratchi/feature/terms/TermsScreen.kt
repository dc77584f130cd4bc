/*
 * Renders the terms-of-use page as a fixed header row above a scrolling list. TermsScreen wires
 * both the on-screen arrow and the system back gesture to the same onBack callback, then gives the
 * remaining height to TermsContent. TermsContent fills a LazyColumn with an intro item, one block
 * per entry of Sections, and a closing technologies block. The section and technology blocks share
 * SectionHeading and Bullet, so their spacing and dot styling match.
 */
package uz.vizzano.sifatnazoratchi.feature.terms

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Lucide

import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Diameter of the dot that Bullet draws.
 */
private val BulletSize = 4.dp
/**
 * Bullet rows align their children to Top, so this offset moves the dot down to sit beside the
 * first text line.
 */
private val BulletTopOffset = 9.dp

/**
 * Foydalanish shartlari ekrani: yuqorida orqaga tugmasi va sarlavha, pastda shartlar ro'yxati.
 *
 * [onBack] — orqaga tugmasi bosilganda chaqiriladi.
 */
@Composable
fun TermsScreen(onBack: () -> Unit) {
    // Tizim orqaga tugmasi ham sahifani yopadi.
    BackHandler(onBack = onBack)
    // The status bar inset is applied to the whole column so the header starts below it; the
    // navigation bar inset is left to the list.
    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.surfaceApp)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Clip comes before clickable, so the press ripple stays inside the rounded touch
            // target.
            Box(
                modifier = Modifier
                    .size(Sizing.controlMdTouch)
                    .clip(RoundedCornerShape(Radius.full))
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Lucide.ArrowLeft,
                    contentDescription = "Orqaga",
                    modifier = Modifier.size(Sizing.iconLg),
                    tint = Palette.textPrimary,
                )
            }
            Spacer(Modifier.width(Spacing.s2))
            Text(TermsTitle, style = AppType.h3Mobile, color = Palette.textStrong)
        }
        // navigationBarsPadding keeps the list's end clear of the navigation bar, and the bottom
        // contentPadding adds space after the last item inside the scrolling area.
        TermsContent(
            contentPadding = PaddingValues(
                start = Spacing.s5,
                top = Spacing.s2,
                end = Spacing.s5,
                bottom = Spacing.s6,
            ),
            modifier = Modifier.navigationBarsPadding(),
        )
    }
}

@Composable
fun TermsContent(contentPadding: PaddingValues, modifier: Modifier = Modifier) {
    LazyColumn(modifier = modifier, contentPadding = contentPadding) {
        // TermsSectionHeader is passed directly as the item's content lambda.
        item("intro", content = TermsSectionHeader)
        // Each section is keyed by its title, and LazyColumn needs unique keys. Two sections with
        // the same title, or a title equal to "intro" or "tech", would fail at runtime.
        items(Sections, key = { it.title }) { section -> TermsSectionBlock(section) }
        item("tech") { TechnologiesBlock() }
    }
}

@Composable
private fun SectionHeading(text: String) {
    // The leading s6 gap separates each heading from the block above it.
    Spacer(Modifier.height(Spacing.s6))
    Text(text, style = AppType.h3Mobile, color = Palette.textStrong)
}

@Composable
private fun TermsSectionBlock(section: TermsSection) {
    Column {
        SectionHeading(section.title)
        // All paragraphs are rendered before any bullets, each after an s2 gap. An empty list adds
        // nothing.
        for (it in section.paragraphs) {
            Spacer(Modifier.height(Spacing.s2))
            Text(it, style = AppType.body, color = Palette.textPrimary)
        }
        for (it in section.bullets) {
            Spacer(Modifier.height(Spacing.s2))
            Bullet(it)
        }
    }
}

@Composable
private fun Bullet(text: String) {
    Row(verticalAlignment = Alignment.Top) {
        // Padding is applied before size, so the offset lies outside the box and the dot stays
        // BulletSize. Clip then background paints a filled circle.
        Box(
            Modifier
                .padding(top = BulletTopOffset)
                .size(BulletSize)
                .clip(CircleShape)
                .background(Palette.textMuted),
        )
        Spacer(Modifier.width(Spacing.s3))
        Text(text, style = AppType.body, color = Palette.textPrimary)
    }
}

@Composable
internal fun TechnologiesBlock() {
    Column {
        // Bo'lim raqami shartlar bo'limlaridan keyin davom etadi.
        SectionHeading("${Sections.size + 1}. Ishlatilgan texnologiyalar")
        Spacer(Modifier.height(Spacing.s2))
        Text(
            TechIntro,
            style = AppType.body,
            color = Palette.textPrimary,
        )
        for (tech in Technologies) {
            Spacer(Modifier.height(Spacing.s4))
            Text(tech.title, style = AppType.label, color = Palette.textStrong)
            for (item in tech.items) {
                Spacer(Modifier.height(Spacing.s2))
                // Each pair in tech.items becomes one bullet, with its first and second values
                // joined by a dash.
                Bullet("${item.first} — ${item.second}")
            }
        }
        Spacer(Modifier.height(Spacing.s4))
        // The licence note closes the list in muted caption style, after an s4 gap.
        Text(
            TechLicenses,
            style = AppType.caption,
            color = Palette.textMuted,
        )
    }
}
