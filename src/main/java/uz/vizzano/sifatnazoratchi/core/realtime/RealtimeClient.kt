/*
 * Maintains one Pusher-protocol WebSocket for the signed-in user. Public calls record the wanted
 * channels in desiredChannels under a Mutex, openSocket dials SocketUrl, and the Listener decodes
 * each frame through PusherProtocol. On a Connected frame, each desired channel is authorized
 * through BroadcastAuthApi and subscribed, a ping loop starts and Resynced is emitted;
 * server-confirmed channels collect in activeChannels. A close or failure not caused by disconnect
 * or backgrounding schedules a delayed reopen with exponential backoff. Results reach the app
 * through the events, status and onlineUsers flows, and onlineUsers is fed by frames on the online
 * presence channel.
 */
package uz.vizzano.sifatnazoratchi.core.realtime

import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

// Reconnect backoff (ms): BaseBackoffMs grows BackoffFactor-fold per attempt, clamped to MaxBackoffMs.
private const val BaseBackoffMs = 1_000.0
private const val MaxBackoffMs = 30_000L
private const val BackoffFactor = 2.0

/**
 * A new collector of events first receives the latest event. tryEmit returns false and drops the
 * event only when a slow collector leaves the buffer full.
 */
private const val BufferCapacity = 32
private const val ReplayCount = 1

/**
 * The ping interval is 60% of the server's activity timeout, floored at MinPingIntervalMs; the
 * default applies when the server sent no timeout.
 */
private const val DefaultPingIntervalMs = 25_000L
private const val MinPingIntervalMs = 10_000L
private const val PingSafetyFactor = 0.6

/**
 * Normal close code sent by disconnect and onEnterBackground.
 */
private const val NormalClosure = 1000

/**
 * Only this presence channel feeds onlineUsers; the member list of any other channel just produces
 * a PresenceChanged event.
 */
private const val OnlineChannel = "presence-online"
private const val PresenceChatPrefix = "presence-chat."

// The app key is empty in this build, so the socket is not configured.
internal val IsConfigured = !"".isBlank()

internal val SocketUrl = "wss://realtime.example/app/?protocol=7&client=android&version=1.0"

/**
 * Real-time engine speaking the Pusher protocol over a WebSocket.
 *
 * Contract:
 *  • provides a neutral [RealtimeEvent] stream;
 *  • survives network drops and app backgrounding via exponential-backoff
 *    reconnect (1,2,4…30s);
 *  • on EVERY (re)connect it re-subscribes all desired channels and emits
 *    Resynced so the app reconciles state.
 */
@Singleton
class RealtimeClient @Inject constructor(
    private val httpClient: OkHttpClient,
    private val authApi: BroadcastAuthApi,
    json: Json,
) {
    private val protocol = PusherProtocol(json)
    private val scope = CoroutineScope(SupervisorJob())

    private val _events = MutableSharedFlow<RealtimeEvent>(replay = ReplayCount, extraBufferCapacity = BufferCapacity)
    val events: SharedFlow<RealtimeEvent> = _events.asSharedFlow()

    private val _status = MutableStateFlow<RealtimeStatus>(RealtimeStatus.Idle)
    val status: StateFlow<RealtimeStatus> = _status.asStateFlow()

    private val _onlineUsers = MutableStateFlow<Set<Int>>(emptySet())
    val onlineUsers: StateFlow<Set<Int>> = _onlineUsers.asStateFlow()

    /**
     * socketId stays null until the server's Connected frame arrives, and subscribe does nothing
     * until then.
     */
    private var socket: WebSocket? = null
    private var socketId: String? = null
    private var activityTimeoutMs: Long? = null
    /**
     * Channels the app wants; they outlive reconnects and onConnected re-subscribes all of them.
     */
    private val desiredChannels = linkedSetOf<String>()
    /**
     * Channels the server confirmed with a Subscribed frame; cleared on each reconnect and on
     * backgrounding.
     */
    private val activeChannels = linkedSetOf<String>()
    private var userId: Int? = null
    /**
     * disconnect sets this outside the lock, and scheduleReconnect reads it from listener
     * callbacks and again after the backoff delay.
     */
    @Volatile private var closedByUs = false
    private var backgrounded = false
    /**
     * Backoff exponent, reset to 0 by each Connected frame and on foregrounding, and incremented
     * once per scheduled reconnect.
     */
    private var attempt = 0
    private var pingJob: Job? = null
    private var reconnectJob: Job? = null
    private val lock = Mutex()

    // ── public API ───────────────────────────────────────────────────────────

    fun connect(userId: Int?, branchId: Int? = null) {
        if (!IsConfigured || userId == null) return
        scope.launch {
            lock.withLock {
                // Repeat calls for the same user with an open socket are ignored; otherwise the
                // user, online and optional branch channels are added.
                if (this@RealtimeClient.userId == userId && socket != null) return@launch // already connected
                this@RealtimeClient.userId = userId
                desiredChannels.add(userChannel(userId))
                desiredChannels.add(OnlineChannel)
                branchId?.let { desiredChannels.add(branchChannel(it)) }
                // Clearing both flags lets scheduleReconnect act again after an earlier disconnect
                // or backgrounding.
                closedByUs = false
                backgrounded = false
            }
            // Opened outside the lock; channel subscriptions wait for the Connected frame.
            openSocket()
        }
    }

    fun disconnect() {
        // Set before the coroutine runs, so a close or failure callback arriving meanwhile
        // schedules no reconnect.
        closedByUs = true
        scope.launch {
            lock.withLock {
                userId = null
                desiredChannels.clear()
                activeChannels.clear()
            }
            reconnectJob?.cancel()
            pingJob?.cancel()
            socket?.close(NormalClosure, null); socket = null; socketId = null
            _onlineUsers.value = emptySet()
            _status.value = RealtimeStatus.Idle
        }
    }

    /**
     * Recorded so reconnects re-subscribe it; with no socketId yet, subscribe returns and
     * onConnected picks the channel up later.
     */
    fun subscribeChat(chatId: Int) {
        if (!IsConfigured) return
        val name = chatChannel(chatId)
        scope.launch {
            lock.withLock { desiredChannels.add(name) }
            subscribe(name)
        }
    }

    fun unsubscribeChat(chatId: Int) {
        if (!IsConfigured) return
        val name = chatChannel(chatId)
        scope.launch {
            // Removed from both sets so reconnects skip it; the unsubscribe frame is sent only if
            // a socket exists.
            lock.withLock { desiredChannels.remove(name); activeChannels.remove(name) }
            socket?.send(protocol.unsubscribe(name))
        }
    }

    // App background/foreground lifecycle
    fun onEnterBackground() {
        if (!IsConfigured || userId == null) return
        scope.launch {
            // userId and desiredChannels are kept so foregrounding restores the same
            // subscriptions; backgrounded stops the close callback from reconnecting.
            lock.withLock { backgrounded = true; activeChannels.clear() }
            reconnectJob?.cancel(); pingJob?.cancel()
            socket?.close(NormalClosure, null); socket = null; socketId = null
            _status.value = RealtimeStatus.Idle
        }
    }

    fun onEnterForeground() {
        if (!IsConfigured || userId == null) return
        scope.launch {
            // Reopens only after onEnterBackground and only if no socket is left; attempt is
            // reset, so a following failure waits the base 1 s.
            val shouldReopen = lock.withLock {
                if (!backgrounded) return@withLock false
                backgrounded = false
                socket == null
            }
            if (shouldReopen) { attempt = 0; openSocket() }
        }
    }

    // ── connection plumbing ──────────────────────────────────────────────────

    private fun openSocket() {
        _status.value = RealtimeStatus.Connecting
        val request = Request.Builder().url(SocketUrl).build()
        socket = httpClient.newWebSocket(request, Listener())
    }

    private inner class Listener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            // Ping is answered on the receiving socket. An Error frame only sets status to
            // Connecting. Events the protocol cannot map are dropped.
            when (val f = protocol.decode(text)) {
                is PusherFrame.Connected -> onConnected(f.socketId, f.activityTimeoutMs)
                is PusherFrame.Ping -> webSocket.send(protocol.pong())
                is PusherFrame.Subscribed -> {
                    // activeChannels is updated in a separate coroutine, so it can lag behind the
                    // presence update below.
                    scope.launch { lock.withLock { activeChannels.add(f.channel) } }
                    f.presenceIds?.let { onPresenceList(f.channel, it) }
                }
                is PusherFrame.PresenceMember -> onPresenceMember(f)
                is PusherFrame.Error -> _status.value = RealtimeStatus.Connecting
                is PusherFrame.Event -> protocol.toEvent(f)?.let { _events.tryEmit(it) }
                else -> {}
            }
        }

        /**
         * Both a normal close and a failure go through scheduleReconnect, which uses closedByUs
         * and backgrounded to decide whether to retry.
         */
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            scheduleReconnect()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            scheduleReconnect()
        }
    }

    private fun onConnected(id: String, timeoutMs: Long?) {
        socketId = id
        activityTimeoutMs = timeoutMs
        attempt = 0
        scope.launch {
            // Old-socket subscriptions do not carry over, so activeChannels is cleared. The
            // desired list is copied so the auth calls run outside the lock.
            val toResub = lock.withLock { activeChannels.clear(); desiredChannels.toList() }
            // Each subscription waits for its auth call before the next; status turns Connected
            // only after all are sent.
            for (ch in toResub) subscribe(ch)
            _status.value = RealtimeStatus.Connected
            startPing()
            _events.tryEmit(RealtimeEvent.Resynced) // reconcile after every (re)connect
        }
    }

    private suspend fun subscribe(channel: String) {
        val sid = socketId ?: return
        // An auth call that throws or returns null skips this channel until the next reconnect.
        val auth = runCatching { authApi.authorize(sid, channel) }.getOrNull() ?: return
        socket?.send(protocol.subscribe(channel, auth.auth, auth.channelData))
        // confirmation arrives asynchronously via Subscribed frame
    }

    private fun startPing() {
        pingJob?.cancel()
        // Example: a timeout of 120000 gives 72000 ms; 12000 gives 7200, raised to 10000; null
        // gives 25000.
        val intervalMs = activityTimeoutMs?.let { (it * PingSafetyFactor).toLong().coerceAtLeast(MinPingIntervalMs) } ?: DefaultPingIntervalMs
        pingJob = scope.launch {
            while (true) {
                delay(intervalMs)
                // send's Boolean result is ignored; the loop ends only once socket is null.
                socket?.send(protocol.ping()) ?: break
            }
        }
    }

    private fun scheduleReconnect() {
        if (closedByUs || backgrounded) return
        // A second callback while a reconnect is pending adds no extra attempt.
        if (reconnectJob?.isActive == true) return
        _status.value = RealtimeStatus.Connecting
        pingJob?.cancel(); socket = null; socketId = null
        reconnectJob = scope.launch {
            // The delay is min(30000, 2^attempt × 1000). Attempts 0 to 5 give 1, 2, 4, 8, 16 and
            // 30 s, and every later attempt gives 30 s.
            val delayMs = min(MaxBackoffMs, (BackoffFactor.pow(attempt.toDouble()) * BaseBackoffMs).toLong())
            attempt++
            delay(delayMs)
            // Checked again after the delay, because disconnect or backgrounding may have happened
            // while waiting.
            if (!closedByUs && !backgrounded && userId != null) openSocket()
        }
    }

    // ── presence ─────────────────────────────────────────────────────────────

    private fun onPresenceList(channel: String, ids: Set<Int>) {
        // Only the online channel replaces onlineUsers. Each list still emits PresenceChanged with
        // the chat id parsed from the channel name, or null.
        if (channel == OnlineChannel) _onlineUsers.value = ids
        _events.tryEmit(RealtimeEvent.PresenceChanged(chatIdOrNull(channel), ids))
    }

    private fun onPresenceMember(f: PusherFrame.PresenceMember) {
        if (f.channel != OnlineChannel) return
        // A join adds the id and a leave removes it; an event is emitted even when the set did not
        // change.
        val next = if (f.joined) _onlineUsers.value + f.userId else _onlineUsers.value - f.userId
        _onlineUsers.value = next
        _events.tryEmit(RealtimeEvent.PresenceChanged(null, next))
    }

    // ── channel naming ───────────────────────────────────────────────────────

    private fun chatIdOrNull(channel: String): Int? =
        channel.substringAfter(PresenceChatPrefix, "").toIntOrNull()

    private fun userChannel(id: Int) = "private-App.Models.User.$id"
    private fun chatChannel(id: Int) = "private-chat.$id"
    private fun branchChannel(id: Int) = "private-branch.$id"
}
