/*
 * Shows a remote image with Coil and puts a shimmer placeholder behind it while the image is empty
 * or loading, but only after 150 ms. The painter state reported through onState is copied into a
 * remembered state that decides when the shimmer shows. Both that state and the delay flag are
 * keyed on model, so a new model resets them and restarts the delay.
 */
package uz.vizzano.sifatnazoratchi.core.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import kotlinx.coroutines.delay

private const val ShimmerDelayMs = 150L

@Composable
fun AppAsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    onDark: Boolean = false,
) {
    val loadState = remember(model) { mutableStateOf<AsyncImagePainter.State>(AsyncImagePainter.State.Empty) }
    // Error and Success both hide the shimmer. Only Empty and Loading count as still pending.
    val showShimmer = loadState.value is AsyncImagePainter.State.Loading || loadState.value is AsyncImagePainter.State.Empty
    val delayDone = remember(model) { mutableStateOf(false) }

    // Shimmer is shown only after a short delay, so fast loads don't flash it.
    LaunchedEffect(model) {
        delay(ShimmerDelayMs)
        delayDone.value = true
    }

    Box(modifier = modifier) {
        // An image that finishes at 100 ms never shows the shimmer. One that finishes at 400 ms
        // shows it from 150 ms to 400 ms.
        if (showShimmer && delayDone.value) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(if (onDark) Modifier.shimmerBackgroundOnDark() else Modifier.shimmerBackground()),
            )
        }
        AsyncImage(
            model = model,
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(),
            onState = { state: AsyncImagePainter.State -> loadState.value = state },
            contentScale = contentScale,
        )
    }
}
