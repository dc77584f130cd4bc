/*
 * A no-argument callback that only calls the story view model's onReplySentShown.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import uz.vizzano.sifatnazoratchi.feature.story.StoryViewModel

internal class StoryReplySentShown(
    private val viewModel: StoryViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onReplySentShown()
    }
}
