/*
 * Shows an in-app CameraX screen that binds a back-camera preview and an ImageCapture use case to
 * the current lifecycle owner. A shutter tap only sets the capturing flag; a LaunchedEffect keyed
 * on that flag suspends on takePicture through awaitImage. It then converts the ImageProxy to an
 * upright Bitmap on Dispatchers.Default and passes it to onCaptured. Three remembered states link
 * the binding effect, the UI and the capture effect: imageCapture gates the shutter, capturing
 * triggers and locks capture, and failed drives an error overlay. Cancel comes from the back
 * button or the top-bar X.
 */
package uz.vizzano.sifatnazoratchi.feature.defectreport

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import androidx.activity.compose.BackHandler
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.X
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import uz.vizzano.sifatnazoratchi.core.media.toUprightBitmap
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// Suratga olish uchun so'raladigan ruxsat (portret, 3:4).
private val CaptureResolution = Size(1440, 1920)

/**
 * Brak joyini suratga olish uchun ilova ichidagi (CameraX) kamera ekrani.
 */
@Composable
fun DefectCameraScreen(
    onCaptured: (Bitmap) -> Unit,
    onCancel: () -> Unit,
) {
    // Orqa tugmasi kamera ekranini yopadi.
    BackHandler(onBack = onCancel)
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Set only after bindToLifecycle succeeds, so while it is null, or when binding failed, the
    // shutter stays disabled and the capture effect returns early.
    var imageCapture by remember { mutableStateOf<ImageCapture?>(null) }
    // Serves both as the capture trigger and as the lock that disables the shutter; it is reset to
    // false after every attempt.
    var capturing by remember { mutableStateOf(false) }
    // Any non-null message shows the scrim overlay; it is cleared when the next capture attempt
    // starts.
    var failed by remember { mutableStateOf<String?>(null) }

    // PreviewView bir marta yaratiladi va qayta kompozitsiyada saqlanadi.
    val previewView = remember {
        PreviewView(context).apply { scaleType = PreviewView.ScaleType.FILL_CENTER }
    }

    // Keyed on lifecycleOwner, so a new owner disposes the old binding and binds again. onDispose
    // unbinds whatever provider was stored; a provider that arrives after it is not bound.
    DisposableEffect(lifecycleOwner) {
        var provider: ProcessCameraProvider? = null
        // Both the listener and onDispose run on the main thread (the main executor and the
        // composition), so this plain flag needs no synchronization.
        var disposed = false
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener(
            {
                if (disposed) return@addListener
                // The listener runs only after the future has completed, so get() does not block
                // here; a failure sets the message and stops without binding.
                val bound = runCatching { future.get() }
                    .onFailure { failed = "Kamera ochilmadi" }
                    .getOrNull() ?: return@addListener
                // Stored before binding, so onDispose unbinds this provider even if
                // bindToLifecycle below throws.
                provider = bound

                val preview = Preview.Builder()
                    .build()
                    .apply { setSurfaceProvider(previewView.surfaceProvider) }

                // The strategy asks for 1440x1920 and, if the camera lacks it, takes the closest
                // smaller size, then the closest larger one.
                val capture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .setResolutionSelector(
                        ResolutionSelector.Builder()
                            .setResolutionStrategy(
                                ResolutionStrategy(
                                    CaptureResolution,
                                    ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER_THEN_HIGHER,
                                ),
                            )
                            .build(),
                    )
                    .build()

                runCatching {
                    // ProcessCameraProvider is process-wide, so use cases bound earlier (for
                    // example, for a previous lifecycle owner) are removed before the new binding.
                    bound.unbindAll()
                    bound.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture)
                    imageCapture = capture
                }.onFailure {
                    failed = "Kamera ishga tushmadi"
                }
            },
            ContextCompat.getMainExecutor(context),
        )
        onDispose {
            disposed = true
            provider?.unbindAll()
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The factory returns the remembered view, so the shown view is the one whose
        // surfaceProvider was given to Preview.
        AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())

        CameraTopBar(onCancel = onCancel)

        // Drawn after the top bar and before ShutterBar, so the shutter stays on top of the scrim
        // for a retry.
        failed?.let {
            Box(
                Modifier.fillMaxSize().background(ScrimColor),
                contentAlignment = Alignment.Center,
            ) {
                Text(it, color = Palette.textOnColor, style = AppType.body)
            }
        }

        // Kamera tayyor bo'lmaguncha yoki surat olinayotganda tugma o'chiq.
        val shutterEnabled = imageCapture != null && !capturing
        // Remembered so that ShutterBar gets the same lambda instance on every recomposition.
        val onShutter = remember { { capturing = true } }
        ShutterBar(
            enabled = shutterEnabled,
            onClick = onShutter,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }

    // Tugma bosilganda surat olinadi va to'g'ri yo'nalishdagi Bitmap'ga aylantiriladi.
    LaunchedEffect(capturing) {
        // The effect restarts on every change of capturing, including its reset to false, and that
        // run ends here.
        if (!capturing) return@LaunchedEffect
        val capture = imageCapture
        // Clears the flag so the shutter is not left locked when no capture use case is bound.
        if (capture == null) {
            capturing = false
            return@LaunchedEffect
        }
        // A new attempt clears the error overlay of the previous failed one.
        failed = null

        // A capture error reaches here as a CancellationException from awaitImage; runCatching
        // turns it, and any conversion error, into null.
        val bitmap = runCatching {
            val image = capture.awaitImage(context)
            // The conversion runs off the main thread; the effect resumes on the main thread
            // afterwards.
            withContext(Dispatchers.Default) { image.toUprightBitmap() }
        }.getOrNull()

        // Reset before both outcomes, so the shutter is enabled again after a failure as well as
        // after a success.
        capturing = false
        if (bitmap == null) {
            failed = "Surat olinmadi, qayta urinib ko'ring"
            return@LaunchedEffect
        }
        onCaptured(bitmap)
    }
}

// takePicture callback'ini suspend funksiyaga o'giradi; xatoda korutina bekor qilinadi.
private suspend fun ImageCapture.awaitImage(context: Context): ImageProxy =
    suspendCancellableCoroutine { cont ->
        takePicture(
            ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageCapturedCallback() {
                // Callbacks arrive on the main executor; on success the coroutine resumes with the
                // captured ImageProxy.
                override fun onCaptureSuccess(image: ImageProxy) = cont.resume(image)
                override fun onError(exception: ImageCaptureException) {
                    // Cancels the continuation with the exception as its cause, so the caller sees
                    // a cancellation rather than a normal return.
                    cont.cancel(exception)
                }
            },
        )
    }

/**
 * Draws a circular X button below the status bar that calls onCancel, the same action as the back
 * button.
 */
@Composable
private fun CameraTopBar(onCancel: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(Sizing.controlMdTouch)
                .clip(CircleShape)
                .background(ScrimColor)
                .clickable(onClick = onCancel),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Lucide.X,
                contentDescription = "Bekor qilish",
                modifier = Modifier.size(Sizing.iconMd),
                tint = Palette.textOnColor,
            )
        }
    }
}

/**
 * Draws a caption and a ring-shaped shutter above the navigation bar; when enabled is false,
 * clicks are ignored and the inner circle turns gray.
 */
@Composable
private fun ShutterBar(enabled: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier
            .fillMaxWidth()
            .background(ShutterBarBackground)
            .navigationBarsPadding()
            .padding(vertical = Spacing.s5),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "Brak joyini kadrga oling",
            color = Palette.textOnColor,
            style = AppType.caption,
        )
        Spacer(Modifier.height(Spacing.s3))
        Box(
            Modifier
                .size(ShutterOuterSize)
                .clip(CircleShape)
                .border(ShutterRingWidth, Palette.textOnColor, CircleShape)
                .clickable(enabled = enabled, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // Ichki doira: tugma o'chiq bo'lsa kulrang.
            Box(
                Modifier
                    .size(ShutterInnerSize)
                    .clip(CircleShape)
                    .background(if (enabled) Palette.textOnColor else ShutterDisabled),
            )
        }
    }
}

/**
 * ARGB values: an alpha of 0x99 (153/255) gives a scrim of about 60 percent opacity, and 0xCC
 * below gives about 80 percent.
 */
private val ScrimColor = Color(0x99_000000)
private val ShutterBarBackground = Color(0xCC_000000)
private val ShutterDisabled = Color(0xFF_6B7280)
/**
 * The outer size of 76dp minus the inner 60dp leaves 8dp on each side; the 3dp ring takes part of
 * that, leaving a 5dp gap around the inner circle.
 */
private val ShutterOuterSize = 76.dp
private val ShutterInnerSize = 60.dp
private val ShutterRingWidth = 3.dp
