/*
 * Shared helpers for the chat UI tests. Edits to the stub server's seed state run under the same
 * lock its request handling holds. The navigation helpers walk the Compose tree into the chat list
 * and then into one chat. Tests adjust state first, then call openChatTab before openChat, because
 * openChat expects the list to be on screen.
 */
package uz.vizzano.sifatnazoratchi.chat

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import uz.vizzano.sifatnazoratchi.AppComposeRule
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.logIn
import uz.vizzano.sifatnazoratchi.stub.Message
import uz.vizzano.sifatnazoratchi.stub.StubServer
import uz.vizzano.sifatnazoratchi.stub.StubState
import uz.vizzano.sifatnazoratchi.waitForText

/** The seed user (dilnoza). */
const val Me = 1

/** Runs [block] on the stand-in's state under the lock its request handler holds. */
fun <T> AppHostRule.stored(block: StubState.() -> T): T = synchronized(server.state) { server.state.block() }

/**
 * Makes the unread counts independent of the time of day: every message to the seed user is read
 * except, in [unreadChats], those of others.
 */
fun AppHostRule.markUnread(vararg unreadChats: Int) = stored {
    // Only messages from others count toward the seed user's unread badge. Removing Me from readBy
    // leaves a message unread, while setting readBy[Me] to its createdAt marks it read as of
    // sending. For example, markUnread(3) leaves chat 3's incoming messages unread and every other
    // chat at zero.
    messages.filter { it.senderId != Me }.forEach { m ->
        if (m.chatId in unreadChats) m.readBy.remove(Me) else m.readBy[Me] = m.createdAt
    }
}

/** Adds [count] newer text messages "Yangi xabar 1".."Yangi xabar N" from [from] after the chat's history. */
fun AppHostRule.addMessages(chatId: Int, from: Int, count: Int) = stored {
    // Each message takes a fresh nextId() and now(), so it sorts after the seeded history. i
    // starts at 0, so the texts run from 1 to count.
    repeat(count) { i -> messages += Message(nextId(), chatId, from, "text", "Yangi xabar ${i + 1}", null, null, null, null, false, now()) }
}

/** Stops the stand-in and brings a fresh one up on the same address, keeping the sign-ins. */
fun AppHostRule.restartServer() {
    val tokens = server.state.tokens.toMap()
    // The port is the text after the last colon of the base URL, cut at the first slash, so a URL
    // ending ":8080/api/" gives 8080.
    val port = System.getProperty("sifat.api.baseUrl")!!.substringAfterLast(':').substringBefore('/').toInt()
    // The copied tokens go in before start, so existing sessions are accepted from the new
    // server's first request.
    server = StubServer().also { it.state.tokens.putAll(tokens); it.start(port) }
}

/** Logs in and opens the Chat tab. */
fun AppComposeRule<MainActivity>.openChatTab() {
    logIn()
    onNodeWithContentDescription("Chat").performClick()
    waitForText("Chatlar")
}

/**
 * Opens the listed chat [name] (the story rail may show the same name, but not as a button) and
 * waits until the list has slid away.
 */
fun AppComposeRule<MainActivity>.openChat(name: String) {
    val row = hasText(name) and hasClickAction()
    // Waiting for exactly one clickable match means the list has loaded and the single-node onNode
    // call below cannot see two candidates.
    waitUntil(20_000) { onAllNodes(row).fetchSemanticsNodes().size == 1 }
    onNode(row).performClick()
    waitUntil(10_000) {
        onAllNodes(hasContentDescription("Orqaga")).fetchSemanticsNodes().isNotEmpty() &&
            onAllNodes(hasText("Chatlar")).fetchSemanticsNodes().isEmpty()
    }
}
