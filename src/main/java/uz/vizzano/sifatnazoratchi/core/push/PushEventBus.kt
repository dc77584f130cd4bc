package uz.vizzano.sifatnazoratchi.core.push

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Process-wide stream of parsed pushes.
 *
 * [PushMessagingService] is created by Android rather than by Hilt, so screens that need to
 * react to a push collect this instead.
 */
@Singleton
class PushEventBus @Inject constructor() {

    private val _events = MutableSharedFlow<PushMessage>(
        replay = ReplayCount,
        extraBufferCapacity = BufferCapacity,
    )

    /** Hot stream of received pushes. */
    val events: SharedFlow<PushMessage> = _events.asSharedFlow()

    /** Emits without suspending — safe to call from a Firebase callback. */
    fun publish(message: PushMessage) {
        // Total capacity is 1 + 8 = 9. With no collectors, tryEmit always succeeds and keeps only
        // the latest push. If a slow collector lets 9 pile up, further pushes are dropped.
        _events.tryEmit(message)
    }

    private companion object {
        /** Room for a burst of pushes beyond the replayed one. */
        const val BufferCapacity = 8

        /** A screen opened a moment after its push still sees it; older buffered pushes do not. */
        const val ReplayCount = 1
    }
}
