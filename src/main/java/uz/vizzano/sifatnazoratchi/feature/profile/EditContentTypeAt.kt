/*
 * Maps a grid index to the caller's content type for the photo at that index, null included.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

import uz.vizzano.sifatnazoratchi.domain.profile.ProfilePhoto

class EditContentTypeAt(private val contentType: (ProfilePhoto) -> Any?, private val items: List<ProfilePhoto>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
