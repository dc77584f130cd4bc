/*
 * Keeps the viewed story ids in a StateFlow and mirrors each change to SharedPreferences as a
 * string set. Building the flow reads storage, which forces the lazy prefs. markSeen and keepOnly
 * compute a new set, skip it when its size is unchanged, and pass it to write.
 */
package uz.vizzano.sifatnazoratchi.core.storage

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Persists which story ids the user has viewed, in plain SharedPreferences,
 * and exposes them as a [StateFlow].
 */
@Singleton
class SeenStoryStore @Inject constructor(
    @param:ApplicationContext private val context: Context,
) {
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE)
    }

    private val _seen = MutableStateFlow(read())
    val seen: StateFlow<Set<Int>> = _seen.asStateFlow()

    /** Mark one story seen. */
    fun markSeen(storyId: Int) {
        val updated = _seen.value + storyId
        if (updated.size == _seen.value.size) return // already present
        write(updated)
    }

    /** Drop ids that are not in [aliveIds]. */
    fun keepOnly(aliveIds: Set<Int>) {
        // An empty aliveIds clears every id; an equal size means nothing was dropped.
        val trimmed = (_seen.value intersect aliveIds)
        if (trimmed.size == _seen.value.size) return
        write(trimmed)
    }

    private fun write(value: Set<Int>) {
        // The flow updates first, and apply then persists asynchronously.
        _seen.value = value
        prefs.edit().putStringSet(KeySeen, value.map { it.toString() }.toSet()).apply()
    }

    /**
     * Stored entries that are not numbers are skipped.
     */
    private fun read(): Set<Int> =
        prefs.getStringSet(KeySeen, emptySet())
            .orEmpty()
            .mapNotNull { it.toIntOrNull() }
            .toSet()

    private companion object {
        const val PrefsName = "seen_stories"
        const val KeySeen = "ids"
    }
}
