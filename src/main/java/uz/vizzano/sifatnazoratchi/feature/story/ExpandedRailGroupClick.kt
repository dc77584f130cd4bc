/*
 * Binds one StoryGroup to the click callback, producing a no-argument lambda that calls
 * onGroupClick with that group.
 */
package uz.vizzano.sifatnazoratchi.feature.story

import uz.vizzano.sifatnazoratchi.domain.story.StoryGroup

internal class ExpandedRailGroupClick(
    private val onGroupClick: (StoryGroup) -> Unit,
    private val group: StoryGroup,
) : () -> Unit {
    override fun invoke() { onGroupClick(group) }
}
