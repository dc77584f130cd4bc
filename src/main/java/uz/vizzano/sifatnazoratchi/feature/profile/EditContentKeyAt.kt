/*
 * Maps a grid index to the caller's key for the photo at that position in items.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

import uz.vizzano.sifatnazoratchi.domain.profile.ProfilePhoto

class EditContentKeyAt(private val key: (ProfilePhoto) -> Any, private val items: List<ProfilePhoto>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
