/*
 * A callback taking a Story that forwards it to the story view model's onReactionRemove without
 * extra logic.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import uz.vizzano.sifatnazoratchi.domain.story.Story
import uz.vizzano.sifatnazoratchi.feature.story.StoryViewModel

internal class StoryReactionRemove(
    private val viewModel: StoryViewModel
) : (Story) -> Unit {
    override fun invoke(story: Story) {
        viewModel.onReactionRemove(story)
    }
}
