package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import uz.vizzano.sifatnazoratchi.core.ui.components.AppCard
import uz.vizzano.sifatnazoratchi.domain.profile.DepartmentChange
import uz.vizzano.sifatnazoratchi.ui.theme.AppTheme
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Draws one department change card per list position; every entry in items must be a
 * DepartmentChange.
 */
class SettingsDepartmentContent(
    private val items: List<Any?>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Caller left the scope bits unset, so compare scope here: 0x4 means changed, 0x2
        // unchanged.
        if ((changed and 0x6) == 0) {
            dirty = dirty or
                if ((composer.changed(scope))) 0x4 else 0x2
        }
        // Same check for index: 0x20 means changed, 0x10 unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or
                if ((composer.changed(index))) 0x20 else 0x10
        }
        // Skips only when the masked bits equal 0x92 (0x2, 0x10 and the caller's 0x80) and 0x1 is
        // clear; otherwise redraws.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws ClassCastException if the entry at index is not a DepartmentChange.
            val change = items[index] as DepartmentChange
            // Opened here and closed by endReplaceGroup below, before the trace ends.
            composer.startReplaceGroup(-1210092585)
            sourceInformation(composer, "CN(change)*525@20064L1081,525@20027L1118:ProfileSectionScreen.kt#yvacrp")
            AppCard(contentPadding = Spacing.S4) {
                Column(modifier = Modifier
                    .fillMaxHeight()) {
                    Text(text = toDisplayDateTime(change.date), style = AppTheme.typography.caption, color = AppTheme.colors.sub)
                    Text(text = change.summary, style = AppTheme.typography.bodyLarge, color = AppTheme.colors.text)
                    // Both department texts use the sub colour and body style, below the summary.
                    Text(text = change.fromDepartment, style = AppTheme.typography.body, color = AppTheme.colors.sub)
                    Text(text = change.toDepartment, style = AppTheme.typography.body, color = AppTheme.colors.sub)
                }
            }
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
