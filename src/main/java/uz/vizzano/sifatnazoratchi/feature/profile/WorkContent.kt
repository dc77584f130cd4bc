package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Draws one collapsible group card per entry; each entry must be a Pair of a group key and its
 * records.
 */
class WorkContent(
    private val items: List<Any?>,
    private val grouping: WorkGrouping,
    private val expandedKey: String?,
    private val onToggleGroup: (String) -> Unit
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
        if ((changed and 0x30) == 0) {
            dirty = dirty or
                if ((composer.changed(index))) 0x20 else 0x10
        }
        // Skips only when the masked bits equal 0x92 and 0x1 is clear; otherwise redraws.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws ClassCastException if the entry is not a Pair.
            val (key, groupRecords) = items[index] as Pair<String, List<Nothing>>
            composer.startReplaceGroup(1250065738)
            sourceInformation(composer, "C*686@25970L22,682@25763L243:ProfileSectionScreen.kt#yvacrp")
            // Day grouping formats the key as a date; any other grouping shows the key unchanged.
            val category: String =
                if (grouping == WorkGrouping.Day) toDisplayDate(key) else key
            // Only the group whose key equals expandedKey is open; a null expandedKey opens none.
            val expanded: Boolean = expandedKey == key
            sourceInformationMarkerStart(composer, -98216228, "CC(remember):ProfileSectionScreen.kt#9igjgp")
            // Rebuilds the toggle lambda when onToggleGroup or key changes, so a reused slot never
            // toggles a stale key.
            val invalid =
                (composer.changed(onToggleGroup)) or (composer.changed(key))
            var remembered =
                composer.rememberedValue()
            // Composer.Empty means nothing is stored yet, as on first composition.
            if (invalid || remembered === Composer.Empty) {
                remembered = {
                    onToggleGroup.invoke(
                        key
                    )
                }
                composer.updateRememberedValue(remembered)
            }
            val onToggle =
                remembered as Function0<Unit>
            // Closes the marker opened before the remember block; the two must pair.
            sourceInformationMarkerEnd(composer)
            WorkGroupCard(
                category,
                groupRecords,
                expanded,
                onToggle
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
