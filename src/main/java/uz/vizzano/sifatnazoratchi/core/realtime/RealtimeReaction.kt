package uz.vizzano.sifatnazoratchi.core.realtime

/** Aggregate count + who reacted with a given [emoji] on a message. */
data class RealtimeReaction(val emoji: String, val count: Int, val userIds: List<Int>)
