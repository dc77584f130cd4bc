package uz.vizzano.sifatnazoratchi.data.story

import uz.vizzano.sifatnazoratchi.domain.work.WorkError

/** Outcome of a story call: a [Success] payload or a [WorkError]. */
sealed interface StoryResult<out T> {
    data class Success<T>(val data: T) : StoryResult<T>
    /**
     * Typed as StoryResult<Nothing>, so with out T one Failure fits any StoryResult<T>.
     */
    data class Failure(val error: WorkError) : StoryResult<Nothing>
}
