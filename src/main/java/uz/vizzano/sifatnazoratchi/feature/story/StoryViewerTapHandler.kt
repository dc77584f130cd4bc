/*
 * Handles touches on the story viewer. Holding a finger sets the shared pressed flag for as long
 * as the press lasts. Once ready is true, a tap moves through the group's stories by updating the
 * shared index. Forward taps also get the close callback, and backward taps get the progress
 * state.
 */
package uz.vizzano.sifatnazoratchi.feature.story

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import uz.vizzano.sifatnazoratchi.domain.story.StoryGroup

internal class StoryViewerTapHandler(
    private val pressed: MutableState<Boolean>,
    private val ready: MutableState<Boolean>,
    private val group: StoryGroup,
    private val onClose: () -> Unit,
    private val index: MutableState<Int>,
    private val progress: MutableFloatState
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onPress =
                {
                    // Ushlab turilganda pressed yoqiladi, qo'yib yuborilganda o'chadi.
                    pressed.value = true
                    tryAwaitRelease()
                    pressed.value = false
                },
            onTap =
                { offset ->
                    if (ready.value) {
                        // Width is halved with integer division. On a 1080 px view, a tap at x=600
                        // goes forward and a tap at x=540 goes back.
                        if (offset.x > size.width / 2) goNext(group, onClose, { index.value = it }, index.value) else goPrevious(index.value, progress) { index.value = it }
                    }
                }
        )
    }
}
