package uz.vizzano.sifatnazoratchi.core.realtime

// Reconnect backoff (ms): BaseBackoffMs grows BackoffFactor-fold per attempt, clamped to MaxBackoffMs.
private const val BaseBackoffMs = 1_000.0
/**
 * With the factor of 2, the waits are 1, 2, 4, 8 and 16 s. The next would be 32 s, which is
 * clamped to 30 s.
 */
private const val MaxBackoffMs = 30_000L
private const val BackoffFactor = 2.0

private const val BufferCapacity = 32
private const val ReplayCount = 1

private const val DefaultPingIntervalMs = 25_000L
private const val MinPingIntervalMs = 10_000L
private const val PingSafetyFactor = 0.6

/**
 * WebSocket close code for a normal, intentional shutdown.
 */
private const val NormalClosure = 1000

/**
 * Channels with the presence- prefix need an authorized subscription that includes channel_data.
 */
private const val OnlineChannel = "presence-online"
private const val PresenceChatPrefix = "presence-chat."

// The app key is empty in this build, so the socket is not configured.
internal val IsConfigured = !"".isBlank()

internal val SocketUrl = "wss://realtime.example/app/?protocol=7&client=android&version=1.0"
