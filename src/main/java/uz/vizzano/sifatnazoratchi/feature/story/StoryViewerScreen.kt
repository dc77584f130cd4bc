/*
 * Shows one group's stories full screen, one at a time, and advances through them until the last
 * one ends and the viewer closes. The index of the current story and its 0–1 progress are shared
 * state: image stories fill the progress with a timed loop, and video stories copy the ExoPlayer
 * position into it. Holding a finger down, focusing the reply field or an open overlay pauses both
 * kinds of media. goNext and goPrevious change the index only through a setter callback. The
 * footer shows a viewer count for the user's own stories; for other stories it shows reactions and
 * a reply field, and the caller's replySent flag swaps that field for a confirmation chip.
 */
package uz.vizzano.sifatnazoratchi.feature.story

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.compose.PlayerSurface
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.Eye
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.SendHorizontal
import com.composables.icons.lucide.Trash2
import com.composables.icons.lucide.User
import com.composables.icons.lucide.X
import kotlinx.coroutines.delay
import uz.vizzano.sifatnazoratchi.core.format.formatPersonName
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.domain.story.Story
import uz.vizzano.sifatnazoratchi.domain.story.StoryGroup
import uz.vizzano.sifatnazoratchi.domain.story.StoryMediaType
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/** Taps are ignored for this long (ms) after the viewer opens. */
private const val TapGuardMs = 250L

/** How long an image story is shown (ms). */
private const val ImageDurationMs = 5_000

/** Progress update interval (ms). */
private const val ProgressTickMs = 50L
/**
 * How long the "reply sent" chip stays before onReplySentShown is called.
 */
private const val ReplySentToastMs = 1_500L
/**
 * Quick reactions, shown in this order; tapping the one equal to the story's current reaction
 * removes it.
 */
private val STORY_QUICK_REACTIONS = listOf("👍", "❤️", "😂", "😮", "😢", "🙏")

/**
 * Full-screen story player for one [group].
 *
 * - Tap the left quarter for the previous story, the right quarter for the
 *   next. Taps are ignored for [TapGuardMs] after the viewer opens, so the
 *   finger-up that opened it is not taken as a tap.
 * - Holding a finger down, focusing the reply field or [overlayOpen] pauses
 *   playback.
 * - When the group's owner changes, the current index resets to [startIndex].
 */
@Composable
@Suppress("FunctionName")
fun StoryViewerScreen(
  group: StoryGroup,
  startIndex: Int,
  isMine: Boolean,
  onClose: () -> Unit,
  onStoryShown: (Story) -> Unit,
  onReact: (Story, String) -> Unit,
  onReactionRemove: (Story) -> Unit,
  onDelete: (Story) -> Unit,
  onViewersClick: (Story) -> Unit,
  onReply: (Story, String) -> Unit,
  isReplySending: Boolean,
  replySent: Boolean,
  onReplySentShown: () -> Unit,
  overlayOpen: Boolean = false,
  modifier: Modifier = Modifier,
) {
  // An empty list has to return here, because coerceIn(0, -1) below would throw on an empty range.
  if (group.stories.isEmpty()) return
  // Keyed on the owner, so opening another group starts again from its clamped startIndex; e.g.
  // startIndex 7 with 3 stories gives 2.
  var currentIndex by remember(group.employeeId) {
    mutableStateOf(startIndex.coerceIn(0, group.stories.lastIndex))
  }
  // If the list shrinks while the owner stays the same, the kept index can fall past the end;
  // getOrNull then draws nothing instead of throwing.
  val current = group.stories.getOrNull(currentIndex) ?: return
  // Taps are accepted only after a short delay, so the finger-up that opened
  // the viewer is not taken as a tap that advances the story.
  val ready = remember(group.employeeId) { mutableStateOf(false) }
  // Keyed like `ready`, so switching groups resets the flag to false and starts the guard again.
  LaunchedEffect(group.employeeId) {
    delay(TapGuardMs)
    ready.value = true
  }
  // True while a finger is held down on the viewer.
  val isHolding = remember { mutableStateOf(false) }
  // Keyed on the story id, so moving to another story throws away any unsent draft.
  var replyDraft by remember(current.id) { mutableStateOf("") }
  // Not keyed, so focus stays across stories and the viewer stays paused while the keyboard is up.
  var replyFocused by remember { mutableStateOf(false) }
  // Recomputed on every recomposition; the image ticker and the video player both react to a
  // change in it.
  val isPaused =
    isHolding.value || replyFocused || overlayOpen
  // Despite its name, this holds progress for images too; it is keyed on the story id, so each
  // story starts at 0.
  val videoProgress = remember(current.id) { mutableFloatStateOf(0f) }
  // Bumped by "previous" on the first story; a video then seeks back to its start.
  var restartCount by remember(current.id) { mutableIntStateOf(0) }

  // Runs each time replySent becomes true: it clears the draft, keeps the chip on screen for
  // ReplySentToastMs, then tells the caller.
  LaunchedEffect(replySent) {
    if (!replySent) return@LaunchedEffect
    replyDraft = ""
    delay(ReplySentToastMs)
    onReplySentShown()
  }

  // System back closes the viewer.
  BackHandler { onClose() }

  // Report each story once it is on screen.
  LaunchedEffect(current.id) { onStoryShown(current) }

  // Auto-advance the image ticker; videos report their own frame-position
  // progress via the `StoryVideo` callback below.
  if (current.mediaType == StoryMediaType.Image) {
    // A pause cancels this loop, and resuming starts it again from the stored progress. Each tick
    // adds 50/5000 = 0.01, so a full run takes about 100 ticks, or 5 s.
    LaunchedEffect(current.id, isPaused) {
      while (!isPaused && videoProgress.floatValue < 1f) {
        delay(ProgressTickMs)
        videoProgress.floatValue =
          (videoProgress.floatValue + ProgressTickMs.toFloat() / ImageDurationMs).coerceAtMost(1f)
      }
      // Reached only when the loop ends without cancellation. If it ended because of a pause,
      // progress is below 1 and nothing advances; at 1 the viewer moves on or closes.
      if (videoProgress.floatValue >= 1f) goNext(group, onClose, { currentIndex = it }, currentIndex)
    }
  }

  // Every pointer gesture on the viewer goes through this detector, so holds and edge taps work
  // over the media and the scrims.
  Box(
    modifier =
      modifier
        .fillMaxSize()
        .background(Color(0xFF000000))
        .pointerInput(current.id, ready.value) { // restarts the moment `ready` flips true
          // onPress runs for every touch, including ones in the middle half, so any press pauses
          // playback until the finger lifts.
          detectTapGestures(
            onPress = {
              isHolding.value = true
              tryAwaitRelease()
              isHolding.value = false
            },
            // A hold only pauses: once it outlasts the long-press timeout, its release is no tap.
            onLongPress = {},
            onTap = { offset: Offset ->
              // Ignore taps until the open guard has elapsed.
              if (!ready.value) return@detectTapGestures
              val width = size.width
              if (offset.x < width * 0.25f) {
                // On the first story there is nothing before it, so the tap restarts it instead.
                // The bump makes a video seek to 0, and goPrevious sets the progress back to 0.
                if (currentIndex == 0) restartCount++
                goPrevious(currentIndex, videoProgress) { currentIndex = it }
              } else if (offset.x > width * 0.75f) {
                // Right quarter: the next story, or close after the last one. Taps in the middle
                // half do nothing.
                goNext(group, onClose, { currentIndex = it }, currentIndex)
              }
            },
          )
        },
  ) {
    // Media
    StoryMedia(current, isPaused, restartCount, onProgress = {
      videoProgress.floatValue = it
    }) { goNext(group, onClose, { currentIndex = it }, currentIndex) }

    // Top/bottom scrims so the controls read on any media.
    Box(
      modifier =
        Modifier
          .fillMaxWidth()
          .align(Alignment.TopCenter)
          .height(160.dp)
          .background(Brush.verticalGradient(listOf(Color(0xA6000000), Color.Transparent))),
    )
    // The bottom scrim is taller than the top one because it sits behind the caption, reactions
    // and reply field.
    Box(
      modifier =
        Modifier
          .fillMaxWidth()
          .align(Alignment.BottomCenter)
          .height(280.dp)
          .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xA6000000)))),
    )

    Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
      // Reads videoProgress.floatValue here, so every tick recomposes the strip.
      ProgressBars(group.stories.size, currentIndex, videoProgress.floatValue)
      // The delete callback is bound to whichever story is current when it is pressed.
      ViewerHeader(group, isMine = isMine, onClose = onClose) { onDelete(current) }
      Spacer(Modifier.weight(1f))
      if (current.caption != null) {
        Text(
          text = current.caption,
          color = Palette.textOnColor,
          style = AppType.body,
          modifier =
            Modifier
              .fillMaxWidth()
              .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        )
      }
      // onReply sends the draft as it is at the moment of sending; the draft is cleared only when
      // replySent later becomes true.
      ViewerFooter(
        story = current,
        isMine = isMine,
        replyDraft = replyDraft,
        onReplyDraftChange = { replyDraft = it },
        onReplyFocusChanged = { replyFocused = it },
        onReply = { onReply(current, replyDraft) },
        isReplySending = isReplySending,
        replySent = replySent,
        onReact = { emoji -> onReact(current, emoji) },
        onReactionRemove = { onReactionRemove(current) },
        onViewersClick = { onViewersClick(current) },
      )
    }
  }
}

/**
 * Moves to the next index, or calls onClose when already on the last story; e.g. with 3 stories, 1
 * goes to 2 and 2 closes. Used by the image ticker, right taps and the end of a video.
 */
internal fun goNext(
  group: StoryGroup,
  onClose: () -> Unit,
  setIndex: (Int) -> Unit,
  currentIndex: Int,
) {
  if (currentIndex < group.stories.lastIndex) setIndex(currentIndex + 1) else onClose()
}

/**
 * Moves back one index; on index 0 it only sets progress to 0. Seeking a video back to its start
 * is done by the caller through restartCount.
 */
internal fun goPrevious(
  currentIndex: Int,
  videoProgress: MutableFloatState,
  setIndex: (Int) -> Unit,
) {
  if (currentIndex > 0) setIndex(currentIndex - 1) else videoProgress.floatValue = 0f
}

/**
 * The current story's media. An image is fit to the screen; a video plays in
 * [StoryVideo], whose frame position drives [onProgress] and whose end calls
 * [onEnded] (auto-advance).
 */
@Composable
private fun StoryMedia(
  story: Story,
  isPaused: Boolean,
  restartCount: Int,
  onProgress: (Float) -> Unit,
  onEnded: () -> Unit,
) {
  // Every media type is handled here, so a new StoryMediaType will not compile until it is added.
  when (story.mediaType) {
    StoryMediaType.Image ->
      AppAsyncImage(
        model = story.mediaUrl,
        contentDescription = story.caption,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Fit,
        true,
      )

    StoryMediaType.Video -> StoryVideo(story.mediaUrl, isPaused, restartCount, onProgress, onEnded)
  }
}

/**
 * Video layer. The ExoPlayer is created per URL and released when it leaves
 * composition.
 */
@Composable
private fun StoryVideo(
  url: String,
  isPaused: Boolean,
  restartCount: Int,
  onProgress: (Float) -> Unit,
  onEnded: () -> Unit,
) {
  val context = LocalContext.current
  // Keyed on the URL: a new URL builds a new player, and the DisposableEffect keyed on the player
  // releases the old one.
  val player =
    remember(url) {
      ExoPlayer.Builder(context).build().apply {
        setMediaItem(MediaItem.fromUri(url))
        prepare()
        playWhenReady = true
      }
    }
  // Width:height reported by the player; `0f` until known, which renders full-size.
  val videoAspect = remember(url) { mutableFloatStateOf(0f) }
  // Keyed on the player, so the listener is attached to the current instance and removed before
  // that instance is released.
  DisposableEffect(player) {
    val listener =
      object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
          // Reaching the end of the media calls onEnded, which the viewer sets to goNext.
          if (playbackState == Player.STATE_ENDED) onEnded()
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
          if (videoSize.width > 0 && videoSize.height > 0) {
            // Applies the pixel aspect ratio to get the display shape; e.g. 1440×1080 with a ratio
            // of 1.333 gives about 1.78, the same as 1920×1080 with square pixels.
            videoAspect.floatValue = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
          }
        }
      }
    player.addListener(listener)
    // The player's lifecycle is this composable's lifecycle.
    onDispose {
      player.removeListener(listener)
      player.release()
    }
  }
  // Re-apply the pause flag whenever it or the player changes (a player is created with
  // playWhenReady = true). Resume continues from the current position.
  LaunchedEffect(player, isPaused) { player.playWhenReady = !isPaused }
  // The check skips the first run, when the count is 0; the count is keyed on the story id and
  // goes back to 0 for each new story.
  LaunchedEffect(player, restartCount) { if (restartCount > 0) player.seekTo(0) }
  // Drive the progress bar from the player's actual position. Independent of
  // isPaused so a paused video's bar holds.
  LaunchedEffect(player) {
    // Polls every ProgressTickMs until the effect is cancelled, which happens when the player
    // changes or leaves composition.
    while (true) {
      // Duration is not positive until the player knows it, so no progress is reported until then;
      // e.g. 3000 ms played of 12000 ms reports 0.25.
      val duration = player.duration
      if (duration > 0L) onProgress((player.currentPosition.toFloat() / duration).coerceIn(0f, 1f))
      delay(ProgressTickMs)
    }
  }
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    // Before the size is known the surface fills the screen; after that it keeps the video's shape
    // and is centred.
    PlayerSurface(
      player = player,
      modifier =
        if (videoAspect.floatValue > 0f) {
          Modifier.aspectRatio(videoAspect.floatValue)
        } else {
          Modifier.fillMaxSize()
        },
    )
  }
}

/** 3dp-tall segmented progress strip; done bars full, active partial, upcoming empty. */
@Composable
private fun ProgressBars(count: Int, currentIndex: Int, progress: Float) {
  // The track is a translucent white behind each segment's opaque fill.
  val trackColor = Color(0x66FFFFFF)
  Row(
    modifier =
      Modifier
        .fillMaxWidth()
        .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
    verticalAlignment = Alignment.Top,
    horizontalArrangement = Arrangement.spacedBy(3.dp),
  ) {
    // One segment per story; e.g. count 4, current index 2 and progress 0.4 give fills of 1, 1,
    // 0.4, 0.
    for (i in 0 until count) {
      val fraction =
        when {
          i < currentIndex -> 1f
          i == currentIndex -> progress
          else -> 0f
        }
      Box(
        modifier =
          Modifier
            .weight(1f)
            .height(3.dp)
            .clip(RoundedCornerShape(Radius.pill))
            .background(trackColor),
      ) {
        // The fill is a fraction of the track's width, so a fraction of 0 draws nothing.
        Box(
          modifier =
            Modifier
              .fillMaxWidth(fraction)
              .height(3.dp)
              .clip(RoundedCornerShape(Radius.pill))
              .background(Palette.textOnColor),
        )
      }
    }
  }
}

/**
 * Top bar with the owner's avatar, or a user icon when there is no avatar URL, and their name,
 * which becomes "Siz" for the user's own stories; it also has a delete button shown only for the
 * user's own stories and a close button.
 */
@Composable
private fun ViewerHeader(
  group: StoryGroup,
  isMine: Boolean,
  onClose: () -> Unit,
  onDelete: () -> Unit,
) {
  Row(
    modifier =
      Modifier
        .fillMaxWidth()
        .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
  ) {
    // Avatar
    Box(
      modifier =
        Modifier
          .size(32.dp)
          .clip(CircleShape)
          .background(Palette.surfaceSunken),
      contentAlignment = Alignment.Center,
    ) {
      if (group.avatarUrl != null) {
        AppAsyncImage(
          model = group.avatarUrl,
          contentDescription = null,
          modifier = Modifier.fillMaxSize(),
          contentScale = ContentScale.Crop,
          true,
        )
      } else {
        Icon(
          imageVector = Lucide.User,
          contentDescription = null,
          tint = Palette.textMuted,
          modifier = Modifier.size(Sizing.iconSm),
        )
      }
    }
    Text(
      text = if (isMine) "Siz" else formatPersonName(group.name),
      color = Palette.textOnColor,
      style = AppType.body,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
      modifier = Modifier.weight(1f),
    )
    if (isMine) IconButton(Lucide.Trash2, "O'chirish", onDelete)
    IconButton(Lucide.X, "Yopish", onClose)
  }
}

/**
 * Bottom controls: a viewer count for the user's own stories; for other stories, the reaction row
 * plus either the reply field or the sent chip.
 */
@Composable
private fun ViewerFooter(
  story: Story,
  isMine: Boolean,
  replyDraft: String,
  onReplyDraftChange: (String) -> Unit,
  onReplyFocusChanged: (Boolean) -> Unit,
  onReply: () -> Unit,
  isReplySending: Boolean,
  replySent: Boolean,
  onReact: (String) -> Unit,
  onReactionRemove: () -> Unit,
  onViewersClick: () -> Unit,
) {
  Column(
    modifier =
      Modifier
        .fillMaxWidth()
        .imePadding()
        .navigationBarsPadding()
        .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
    verticalArrangement = Arrangement.spacedBy(Spacing.s2),
  ) {
    if (isMine) {
      ViewersChip(story.viewsCount, onViewersClick)
    } else {
      // Picking the emoji that is already the story's reaction removes it; any other emoji is sent
      // as the new reaction.
      StoryReactionRow(
        selected = story.myReaction,
        onPick = { emoji ->
          if (emoji == story.myReaction) onReactionRemove() else onReact(emoji)
        },
      )
      // While replySent is true the input is hidden, so it cannot take a second send until the
      // caller clears the flag.
      if (replySent) {
        ReplySentChip()
      } else {
        ReplyInput(
          value = replyDraft,
          onValueChange = onReplyDraftChange,
          onFocusChanged = onReplyFocusChanged,
          onSend = onReply,
          isSending = isReplySending,
        )
      }
    }
  }
}

/**
 * Pill showing the story's view count; tapping it calls onClick, which the viewer binds to
 * onViewersClick.
 */
@Composable
private fun ViewersChip(count: Int, onClick: () -> Unit) {
  Row(
    verticalAlignment = Alignment.CenterVertically,
    modifier =
      Modifier
        .clip(RoundedCornerShape(Radius.pill))
        .background(Color(0x73000000))
        .clickableNoRipple(onClick)
        .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
    horizontalArrangement = Arrangement.spacedBy(Spacing.s1),
  ) {
    Icon(
      imageVector = Lucide.Eye,
      contentDescription = "Kim ko'rgan",
      tint = Palette.textOnColor,
      modifier = Modifier.size(Sizing.iconSm),
    )
    Text(
      text = "$count",
      color = Palette.textOnColor,
      style = AppType.caption,
    )
  }
}

@Composable
private fun ReplyInput(
  value: String,
  onValueChange: (String) -> Unit,
  onFocusChanged: (Boolean) -> Unit,
  onSend: () -> Unit,
  isSending: Boolean,
) {
  // Whitespace-only drafts cannot be sent, and nothing can be sent while a send is in progress.
  val canSend = value.isNotBlank() && !isSending
  val textStyle = AppType.body.copy(color = Palette.textOnColor)
  Row(
    verticalAlignment = Alignment.CenterVertically,
    modifier =
      Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(Radius.pill))
        .background(Color(0x59000000))
        .padding(start = Spacing.s4, top = Spacing.s1, end = Spacing.s1, bottom = Spacing.s1),
  ) {
    // The field is disabled while sending. The keyboard's Send action is checked against canSend
    // the same way as the button. Focus changes are passed up, where they pause playback.
    BasicTextField(
      value = value,
      onValueChange = onValueChange,
      enabled = !isSending,
      textStyle = textStyle,
      keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
      keyboardActions = KeyboardActions(onSend = { if (canSend) onSend() }),
      cursorBrush = SolidColor(Palette.textOnColor),
      singleLine = true,
      modifier =
        Modifier
          .weight(1f)
          .onFocusChanged { onFocusChanged(it.isFocused) },
      decorationBox = { innerTextField ->
        Box(contentAlignment = Alignment.CenterStart) {
          // The placeholder is shown only for a truly empty value; a draft made only of spaces
          // hides it, yet still cannot be sent.
          if (value.isEmpty()) {
            Text("Javob yozing...", color = Color(0xB3FFFFFF), style = AppType.body)
          }
          innerTextField()
        }
      },
    )
    // The button is always tappable, but it only sends when canSend is true; otherwise it shows no
    // fill and a dimmed icon.
    Box(
      modifier =
        Modifier
          .size(36.dp)
          .clip(CircleShape)
          .background(if (canSend) Palette.primary600 else Color.Transparent)
          .clickableNoRipple { if (canSend) onSend() },
      contentAlignment = Alignment.Center,
    ) {
      // While sending, a spinner replaces the send icon.
      if (isSending) {
        CircularProgressIndicator(
          modifier = Modifier.size(Sizing.iconSm),
          color = Palette.textOnColor,
          strokeWidth = 2.dp,
        )
      } else {
        Icon(
          imageVector = Lucide.SendHorizontal,
          contentDescription = "Yuborish",
          tint = if (canSend) Palette.textOnColor else Color(0xB3FFFFFF),
          modifier = Modifier.size(Sizing.iconMd),
        )
      }
    }
  }
}

/**
 * Confirmation shown in place of the reply field while replySent is true.
 */
@Composable
private fun ReplySentChip() {
  Row(
    verticalAlignment = Alignment.CenterVertically,
    modifier =
      Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(Radius.pill))
        .background(Color(0x59000000))
        .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
    horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
  ) {
    Icon(
      imageVector = Lucide.Check,
      contentDescription = null,
      tint = Palette.textOnColor,
      modifier = Modifier.size(Sizing.iconSm),
    )
    Text(
      text = "Javob yuborildi",
      color = Palette.textOnColor,
      style = AppType.body,
    )
  }
}

/**
 * Row of the quick reactions; the selected one gets a translucent circle behind it, and each tap
 * passes its emoji to onPick.
 */
@Composable
private fun StoryReactionRow(
  selected: String?,
  onPick: (String) -> Unit,
) {
  Row(
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.SpaceEvenly,
    modifier =
      Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(Radius.pill))
        .background(Color(0x73000000))
        .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
  ) {
    STORY_QUICK_REACTIONS.forEach { emoji ->
      val isSelected = emoji == selected
      // Each emoji has a fixed 40 dp circular target, so the row's spacing does not depend on how
      // wide a glyph is.
      Box(
        modifier =
          Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(if (isSelected) Color(0x55FFFFFF) else Color.Transparent)
            .clickableNoRipple { onPick(emoji) },
        contentAlignment = Alignment.Center,
      ) {
        Text(text = emoji, style = AppType.h3Mobile)
      }
    }
  }
}

/**
 * Circular touch target of the control size, wrapping a medium icon tinted for dark backgrounds;
 * the description is used as the icon's content description.
 */
@Composable
private fun IconButton(
  icon: androidx.compose.ui.graphics.vector.ImageVector,
  description: String,
  onClick: () -> Unit,
) {
  Box(
    modifier =
      Modifier
        .size(Sizing.controlMdTouch)
        .clip(CircleShape)
        .clickableNoRipple(onClick),
    contentAlignment = Alignment.Center,
  ) {
    Icon(
      imageVector = icon,
      contentDescription = description,
      tint = Palette.textOnColor,
      modifier = Modifier.size(Sizing.iconMd),
    )
  }
}

/**
 * Handles taps with a plain gesture detector, so no ripple or other indication is drawn. The
 * detector is keyed on onClick, so a new lambda on recomposition restarts it.
 */
private fun Modifier.clickableNoRipple(onClick: () -> Unit) =
  this.then(
    Modifier.pointerInput(onClick) { detectTapGestures(onTap = { onClick() }) },
  )
