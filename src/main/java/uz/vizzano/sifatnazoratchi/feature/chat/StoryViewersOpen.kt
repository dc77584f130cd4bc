/*
 * A callback taking a Story that hands it unchanged to the story view model's onViewersOpen,
 * adding nothing else.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import uz.vizzano.sifatnazoratchi.domain.story.Story
import uz.vizzano.sifatnazoratchi.feature.story.StoryViewModel

internal class StoryViewersOpen(
    private val viewModel: StoryViewModel
) : (Story) -> Unit {
    override fun invoke(story: Story) {
        viewModel.onViewersOpen(story)
    }
}
