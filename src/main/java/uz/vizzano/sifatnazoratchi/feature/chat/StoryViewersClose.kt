/*
 * A no-argument callback that only calls the story view model's onViewersClose.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import uz.vizzano.sifatnazoratchi.feature.story.StoryViewModel

internal class StoryViewersClose(
    private val viewModel: StoryViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onViewersClose()
    }
}
