/*
 * A two-argument callback that forwards a Story and a reaction string, in that order, to the story
 * view model's onReact.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import uz.vizzano.sifatnazoratchi.domain.story.Story
import uz.vizzano.sifatnazoratchi.feature.story.StoryViewModel

internal class StoryReact(
    private val viewModel: StoryViewModel
) : (Story, String) -> Unit {
    override fun invoke(story: Story, reaction: String) {
        viewModel.onReact(story, reaction)
    }
}
