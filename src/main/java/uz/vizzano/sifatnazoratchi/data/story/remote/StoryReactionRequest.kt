/*
 * JSON body for posting a story reaction, carrying only the emoji.
 */
package uz.vizzano.sifatnazoratchi.data.story.remote

import kotlinx.serialization.Serializable

@Serializable
data class StoryReactionRequest(val emoji: String)
