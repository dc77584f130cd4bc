/*
 * Kinds of story media, parsed from API strings.
 */
package uz.vizzano.sifatnazoratchi.domain.story

enum class StoryMediaType {
    Image, Video;

    companion object {
        /**
         * Case-insensitive: "VIDEO" gives Video; null or any other value falls back to Image.
         */
        fun fromApi(value: String?): StoryMediaType =
            if (value.equals("video", ignoreCase = true)) Video else Image
    }
}
