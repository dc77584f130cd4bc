package uz.vizzano.sifatnazoratchi.domain.chat

/** Slim reference to a story. */
data class StoryRef(
    val storyId: Int,
    val employeeId: Int?,
    val mediaUrl: String?,
    val isVideo: Boolean,
    val expired: Boolean,
)
