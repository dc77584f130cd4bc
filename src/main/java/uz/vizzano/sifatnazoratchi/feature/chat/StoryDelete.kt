/*
 * A callback taking a Story that hands it unchanged to the story view model's onDelete, with no
 * checks.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import uz.vizzano.sifatnazoratchi.domain.story.Story
import uz.vizzano.sifatnazoratchi.feature.story.StoryViewModel

internal class StoryDelete(
    private val viewModel: StoryViewModel
) : (Story) -> Unit {
    override fun invoke(story: Story) {
        viewModel.onDelete(story)
    }
}
