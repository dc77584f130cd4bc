package uz.vizzano.sifatnazoratchi.data.chat

import uz.vizzano.sifatnazoratchi.domain.work.WorkError

/** Outcome of a chat operation: [Success] with data or [Failure] with a [WorkError]. */
sealed interface ChatResult<out T> {
    data class Success<T>(val data: T) : ChatResult<T>
    /**
     * `Nothing` together with `out T` lets one [Failure] serve as the result of any [ChatResult]
     * type.
     */
    data class Failure(val error: WorkError) : ChatResult<Nothing>
}
