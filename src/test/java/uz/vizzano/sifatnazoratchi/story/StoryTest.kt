/*
 * End-to-end tests of the story rail in the Chat tab and its full-screen viewer, run against the
 * server state from AppHostRule. Helpers add stories to the server before login, find rail entries
 * by their on-screen bounds, and read seen marks both from the server and from the "seen_stories"
 * shared preferences. Timing-sensitive steps turn off the compose clock's auto-advance and move it
 * by hand, so the viewer's per-story timer runs only when a test says so; settle and idleUntil are
 * the two ways to wait while the clock is held. The reaction test reaches StoryViewModel by
 * pulling the signed-in ViewModelStoreOwner out of the composition's slot table.
 */
package uz.vizzano.sifatnazoratchi.story

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.tooling.CompositionData
import androidx.compose.runtime.tooling.CompositionGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.feature.story.StoryViewModel
import uz.vizzano.sifatnazoratchi.logIn
import uz.vizzano.sifatnazoratchi.stub.Media
import uz.vizzano.sifatnazoratchi.stub.Story
import uz.vizzano.sifatnazoratchi.waitForText

/** Issue 10: the story rail in the Chat tab, the viewer, adding, reacting, replying, deleting. */
@RunWith(RobolectricTestRunner::class)
class StoryTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use reads the current server state from host.
     */
    private val st get() = host.server.state

    /** Taps the avatar above the rail name [name] (the rail comes before the chat list). */
    private fun tapAvatar(name: String) {
        // Taps 30 px above the first node with that name, where its avatar sits; the rail comes
        // before the chat list, so the first match is the rail tile.
        val bounds = compose.onAllNodesWithText(name).onFirst().fetchSemanticsNode().boundsInRoot
        compose.onRoot().performTouchInput { click(Offset(bounds.center.x, bounds.top - 30f)) }
    }

    /** Whether the rail holds the own group (an avatar over "Siz" beside the add badge). */
    private fun hasOwnGroup() = compose.onAllNodes(hasContentDescription("Story qo'shish") and hasClickAction())
        .fetchSemanticsNodes().any { it.boundsInRoot.width < 30f }

    private fun openChat() {
        compose.logIn()
        compose.onNodeWithContentDescription("Chat").performClick()
        // Waiting for a chat name makes sure the list and the rail have loaded.
        compose.waitForText("Sardor Aliyev")
    }

    /**
     * The left edge of the first node with the text; tests compare these edges to check rail
     * order.
     */
    private fun left(text: String) = compose.onAllNodesWithText(text).onFirst().fetchSemanticsNode().boundsInRoot.left

    /**
     * Taps at a horizontal fraction of the screen at mid height: 0.1 moves back to the previous
     * story and 0.9 moves on to the next one.
     */
    private fun tapAt(fraction: Float) = compose.onRoot().performTouchInput { click(percentOffset(fraction, 0.5f)) }

    /**
     * The story ids the app has stored locally as seen; the !! relies on the empty default when
     * the key is absent.
     */
    private fun localSeen(): Set<String> = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("seen_stories", Context.MODE_PRIVATE).getStringSet("ids", emptySet())!!

    /** Waits for [condition] while the frozen clock moves a frame at a time (the viewer's timer stays put). */
    private fun settle(condition: () -> Boolean) = compose.waitUntil(20_000) {
        // Moving one frame per poll lets pending recompositions run while the viewer's timer moves
        // forward only by that frame.
        compose.mainClock.advanceTimeByFrame()
        condition()
    }

    /** Waits for [condition] with the clock held: answers reach the main thread, the viewer's timer stays put. */
    private fun idleUntil(condition: () -> Boolean) = compose.waitUntil(20_000) { compose.waitForIdle(); condition() }

    /**
     * The store of the signed-in screens' ViewModels: MainActivity remembers it in the composition,
     * keyed on the user, so it is found among the composition's remembered values.
     */
    private fun signedInViewModels(): ViewModelStoreOwner {
        val root = (compose.activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        // Reads the root view's composition and, through its "original" field, the composition
        // that owns the slot table.
        val composition = ReflectionHelpers.getField<Any>(ReflectionHelpers.getField<Any>(root, "composition"), "original")
        // Yields every remembered value in a group, then goes depth-first through all its child
        // groups.
        fun remembered(group: CompositionGroup): Sequence<Any?> =
            group.data.asSequence() + group.compositionGroups.asSequence().flatMap(::remembered)
        return ReflectionHelpers.getField<CompositionData>(composition, "slotTable").compositionGroups.asSequence()
            .flatMap(::remembered).filterIsInstance<ViewModelStoreOwner>().first { it !== compose.activity }
    }

    private fun addStory(userId: Int, type: String, caption: String): Story {
        // A video story gets a 64-byte mp4 at a fixed path; an image gets a placeholder whose path
        // includes the caption, so two image stories with the same caption share a path.
        val path = if (type == "video") "storage/stories/clip.mp4".also { st.media[it] = Media(ByteArray(64), "video/mp4") }
        else st.placeholder("storage/stories/$caption.jpg", caption, 36, 64)
        // The story takes the next server id and the server's current time, and it is appended to
        // the server's list so the app sees it when it loads stories.
        return Story(st.nextId(), userId, st.now(), type, caption, path).also { st.stories += it }
    }

    @Test
    fun railOrdersGroupsAndViewerAdvancesMarksSeenAndPlaysVideo() {
        val video = addStory(2, "video", "Video hikoya")
        openChat()
        // No own story: the add tile comes first, then the unseen groups, the fully seen one last.
        val order = listOf("Siz", "Jasur Karimov", "Malika Tursunova", "Sardor Aliyev").map(::left)
        // Left edges in ascending order mean the rail shows the tiles in exactly this order.
        assertEquals(order.sorted(), order)

        // Malika's first story was seen already, so the viewer opens on her second.
        tapAvatar("Malika Tursunova")
        compose.waitForText("Ish joyimiz")
        // From here the clock moves only when the test moves it, so the 5 s image timer cannot run
        // out while the test waits.
        compose.mainClock.autoAdvance = false
        // Story 2 must be marked seen both on the server (user 1 among its views) and locally
        // under the id "2".
        settle { 1 in st.stories.first { it.id == 2 }.views && "2" in localSeen() }
        compose.mainClock.advanceTimeBy(300) // the open guard
        // Holding the right quarter only pauses: its release doesn't move on (here: close the viewer).
        compose.onRoot().performTouchInput { down(percentOffset(0.9f, 0.5f)) }
        // Holding for 1 s turns the gesture into a hold rather than a tap.
        compose.mainClock.advanceTimeBy(1_000)
        compose.onRoot().performTouchInput { up() }
        compose.mainClock.advanceTimeByFrame()
        // Still on the same story after the release.
        compose.onNodeWithText("Ish joyimiz").assertExists()
        tapAt(0.1f)
        settle { compose.onAllNodes(hasText("Yangi kolleksiya namunasi")).fetchSemanticsNodes().isNotEmpty() }
        // Going back to the first story marks it seen locally as well.
        assertTrue("1" in localSeen())
        // An image story moves on after 5 s; after the last one the viewer closes.
        compose.mainClock.advanceTimeBy(5_200)
        // 5 200 ms passes the 5 s timer with a margin; settle then lets the switch to the next
        // story compose.
        settle { compose.onAllNodes(hasText("Ish joyimiz")).fetchSemanticsNodes().isNotEmpty() }
        // Another 5 200 ms runs out the last story, which closes the viewer; auto-advance is
        // turned back on before the test waits for the close.
        compose.mainClock.advanceTimeBy(5_200)
        compose.mainClock.autoAdvance = true
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Ish joyimiz")).fetchSemanticsNodes().isEmpty() }

        // Jasur: an image, then (tap right) a video, played by an ExoPlayer that is released on close.
        tapAvatar("Jasur Karimov")
        compose.waitForText("Bugungi tekshiruv")
        compose.mainClock.autoAdvance = false
        // 300 ms clears the open guard again before the tap.
        compose.mainClock.advanceTimeBy(300)
        tapAt(0.9f)
        settle { compose.onAllNodes(hasText("Video hikoya")).fetchSemanticsNodes().isNotEmpty() }
        settle { 1 in video.views && video.id.toString() in localSeen() }
        // Video playback is detected by a live thread named "ExoPlayer:Playback".
        settle { Thread.getAllStackTraces().keys.any { it.name == "ExoPlayer:Playback" && it.isAlive } }
        compose.mainClock.autoAdvance = true
        compose.onNodeWithContentDescription("Yopish").performClick()
        // Closing must release the player, so the playback thread has to end.
        compose.waitUntil(20_000) { Thread.getAllStackTraces().keys.none { it.name == "ExoPlayer:Playback" && it.isAlive } }
        compose.waitForText("Sardor Aliyev")
    }

    @Test
    fun addsPickedPhotoAsOwnStoryFirstInRail() {
        val uri = Uri.parse("content://media.test/picked/1")
        // placeholder stores a JPEG in the server media and returns its path; those bytes are then
        // served for the picked content URI.
        val jpeg = st.media.getValue(st.placeholder("storage/picked.jpg", "Tanlangan", 64, 64)).bytes
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The shadow content resolver returns these bytes when the app opens the URI.
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(jpeg) }
        openChat()

        compose.onNode(hasContentDescription("Story qo'shish") and hasClickAction()).performClick()
        compose.activityRule.scenario.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        compose.waitUntil(20_000) { hasOwnGroup() }
        // Exactly one story by user 1 must exist, and its media must have been uploaded as a JPEG.
        val mine = st.stories.single { it.userId == 1 }
        assertEquals("image/jpeg", st.media.getValue(mine.mediaPath!!).contentType)
        // The own story's tile must come before the other users' tiles.
        assertTrue(left("Siz") < left("Jasur Karimov"))
    }

    @Test
    fun reactsRemovesReactionAndRepliesToAStory() {
        openChat()
        tapAvatar("Jasur Karimov")
        compose.waitForText("Bugungi tekshiruv")
        compose.mainClock.autoAdvance = false
        // Story 4 is already on the server before login; the test keeps this object to read its
        // reactions directly.
        val story = st.stories.first { it.id == 4 }
        // The viewer's own "seen" answer comes first (it carries the story as it was).
        val viewModel = ViewModelProvider(signedInViewModels())[StoryViewModel::class.java]
        // The open group is expected to hold a single story.
        val shown = { viewModel.state.value.openGroup?.stories?.single() }
        idleUntil { shown()?.viewedByMe == true }
        // A frame takes each answer in: the reaction buttons are keyed on the story they act on,
        // and a recomposition in the middle of a tap would drop it.
        compose.mainClock.advanceTimeByFrame()

        compose.onNodeWithText("👍").performClick()
        // Once the answer is in, the viewer knows the emoji is mine: a second tap removes it.
        idleUntil { story.reactions[1] == "👍" && shown()?.myReaction == "👍" }
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("👍").performClick()
        // The second tap removes the reaction on the server and clears myReaction in the open
        // state.
        idleUntil { story.reactions.isEmpty() && shown()?.myReaction == null }
        compose.mainClock.advanceTimeByFrame()

        // The reply field is the only editable node in the viewer.
        compose.onNode(hasSetTextAction()).performTextInput("Zo'r chiqibdi")
        compose.mainClock.advanceTimeByFrame() // the send button takes the draft
        compose.onNodeWithContentDescription("Yuborish").performClick()
        settle { compose.onAllNodes(hasText("Javob yuborildi")).fetchSemanticsNodes().isNotEmpty() }
        // The reply is stored as a message tied to story 4.
        val reply = st.messages.single { it.storyId == 4 }
        assertEquals("Zo'r chiqibdi", reply.content)
        val chat = st.chats.getValue(reply.chatId)
        // It goes into a personal chat between the viewer (1) and the story's author (2).
        assertEquals("personal" to setOf(1, 2), chat.type to chat.members.toSet())
    }

    @Test
    fun ownStoryShowsViewersAndIsDeleted() {
        // Before login, the own story gets one view and one reaction from user 2, so the viewers
        // sheet shows one row.
        val own = addStory(1, "image", "Mening hikoyam").apply {
            views[2] = st.now()
            reactions[2] = "❤️"
        }
        openChat()
        tapAvatar("Siz")
        compose.waitForText("Mening hikoyam")
        compose.mainClock.autoAdvance = false

        compose.onNodeWithContentDescription("Kim ko'rgan").performClick()
        settle { compose.onAllNodes(hasText("Ko'rganlar · 1")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(2, compose.onAllNodesWithText("Jasur Karimov").fetchSemanticsNodes().size) // rail tile and sheet row
        compose.mainClock.autoAdvance = true
        // Back closes the viewers sheet; auto-advance is on again so the sheet's exit can finish.
        androidx.test.espresso.Espresso.pressBack()
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Ko'rganlar · 1")).fetchSemanticsNodes().isEmpty() }

        compose.mainClock.autoAdvance = false
        compose.onNodeWithContentDescription("O'chirish").performClick()
        // The delete counts as done once the server has set the story's deleted flag.
        settle { own.deleted }
        compose.mainClock.autoAdvance = true
        // After deletion the own group leaves the rail and only the plain add tile remains.
        compose.waitUntil(20_000) { !hasOwnGroup() }
        compose.onNode(hasContentDescription("Story qo'shish") and hasClickAction()).assertExists()
    }
}
