/*
 * A two-argument callback forwarding a Story and the reply text, in that order, to the story view
 * model's onReply.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import uz.vizzano.sifatnazoratchi.domain.story.Story
import uz.vizzano.sifatnazoratchi.feature.story.StoryViewModel

internal class StoryReply(
    private val viewModel: StoryViewModel
) : (Story, String) -> Unit {
    override fun invoke(story: Story, text: String) {
        viewModel.onReply(story, text)
    }
}
