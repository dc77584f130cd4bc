/*
 * A plain JUnit test feeds Pusher-style frames through PusherProtocol's decode and then toEvent,
 * and checks that fully qualified event names reach the right RealtimeEvent types. event wraps a
 * name in a private-chat.7 frame whose data is an escaped JSON string with ids and an action.
 */
package uz.vizzano.sifatnazoratchi.chat

import kotlinx.serialization.json.Json
import org.junit.Assert.assertTrue
import org.junit.Test
import uz.vizzano.sifatnazoratchi.core.realtime.PusherFrame
import uz.vizzano.sifatnazoratchi.core.realtime.PusherProtocol
import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeEvent

/** Realtime stays off here (no app key), so its frames are decoded as RealtimeClient decodes them. */
class RealtimeEventTest {
    private val protocol = PusherProtocol(Json)

    private fun event(name: String) = protocol.toEvent(protocol.decode(
        """{"event":"$name","channel":"private-chat.7","data":"{\"chat_id\":7,\"message_id\":5,\"story_id\":3,\"user_id\":2,\"action\":\"added\"}"}""",
    ) as PusherFrame.Event)

    @Test
    fun namespacedClassNamesReachTheirEvents() {
        // Each pair of backslashes becomes one in the JSON, so the decoded name reads
        // App\Events\ReactionUpdated.
        assertTrue(event("App\\\\Events\\\\ReactionUpdated") is RealtimeEvent.ReactionUpdated)
        assertTrue(event("App\\\\Events\\\\ChatMembershipChanged") is RealtimeEvent.MembershipChanged)
        assertTrue(event("App\\\\Events\\\\StoryReactionUpdated") is RealtimeEvent.StoryReactionUpdated)
    }
}
