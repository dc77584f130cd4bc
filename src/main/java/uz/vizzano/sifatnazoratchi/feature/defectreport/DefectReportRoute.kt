/*
 * Drives the defect-report flow for one order stage by switching between three full-screen modes:
 * the camera, the drawing editor and the report form. The photo, the pen strokes and the pen
 * colour are held here in remembered state, so each mode sees the same values. The form is the
 * default mode. Taking a photo opens the editor, and finishing the editor returns to the form. On
 * submit, the strokes are drawn onto the photo, the image is JPEG-encoded off the main thread, and
 * the bytes go to the view model.
 */
package uz.vizzano.sifatnazoratchi.feature.defectreport

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uz.vizzano.sifatnazoratchi.core.media.toJpegBytes

/**
 * The view model key includes both ids, so each order and stage pair gets its own view model
 * instance rather than sharing state with another report.
 */
@Composable
fun DefectReportRoute(
    orderId: Int,
    stageTarificationId: Int,
    stageName: String,
    onBack: () -> Unit,
    onReported: () -> Unit,
    viewModel: DefectReportViewModel = hiltViewModel(
        key = "defectReport-$orderId-$stageTarificationId",
    ),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Runs on first composition and again whenever orderId or stageTarificationId changes, not on
    // every recomposition.
    LaunchedEffect(orderId, stageTarificationId) { viewModel.onScreenOpened() }

    // Rasm va belgilashlarni qayta ishlanmaguncha shu yerda ushlaymiz. Rasm
    // suratga olingan zahoti yuborilmaydi — belgilash jarayoni ichida rasmning
    // ustiga qalam qo'yiladi, keyin siqilib yuboriladi.
    var capturedBitmap by remember { mutableStateOf<Bitmap?>(null) }
    // Strokes belong to the current photo only. A new capture clears them.
    var strokes by remember { mutableStateOf<List<DefectStroke>>(emptyList()) }
    var penColor by remember { mutableStateOf(DefaultPenColor) }
    var showCamera by remember { mutableStateOf(false) }
    var showDrawing by remember { mutableStateOf(false) }

    // If the user denies permission, nothing happens and the camera stays closed.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> if (granted) showCamera = true }

    // Permission is checked on every call, so a grant made outside the app is picked up without
    // asking again.
    val openCamera = remember(context, permissionLauncher) {
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                showCamera = true
            } else {
                permissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }
    }

    if (showCamera) {
        DefectCameraScreen(
            onCaptured = { bitmap ->
                // Yangi rasm – oldingi chizmalar yaroqsiz.
                capturedBitmap = bitmap
                strokes = emptyList()
                showCamera = false
                showDrawing = true
            },
            onCancel = { showCamera = false },
        )
        // Returning early lets the camera replace the editor and the form entirely while it is
        // shown.
        return
    }

    // The conversion reruns only when a new bitmap is captured, not on each recomposition.
    val previewImage = remember(capturedBitmap) { capturedBitmap?.asImageBitmap() }

    if (showDrawing) {
        DefectDrawingEditor(
            bitmap = previewImage,
            strokes = strokes,
            penColor = penColor,
            onStrokeEnd = { strokes = strokes + it },
            onUndo = { strokes = strokes.dropLast(1) },
            onClearStrokes = { strokes = emptyList() },
            onPenColorChange = { penColor = it },
            onRetake = {
                showDrawing = false
                // Qaytadan suratga olish so'raladi.
                openCamera()
            },
            onDone = { showDrawing = false },
        )
        // onDone keeps the strokes, and the form shows how many there are.
        return
    }

    DefectReportScreen(
        state = state,
        stageName = stageName,
        photo = previewImage,
        strokeCount = strokes.size,
        onBack = onBack,
        onTakePhoto = openCamera,
        onEditDrawing = { showDrawing = true },
        onQueryChange = viewModel::onQueryChange,
        onEmployeeSelect = viewModel::onEmployeeSelect,
        onEmployeeClear = viewModel::onEmployeeClear,
        onCommentChange = viewModel::onCommentChange,
        onSubmit = {
            val bitmap = capturedBitmap ?: return@DefectReportScreen
            scope.launch {
                // Belgilashlar ustma-ust qo'yiladi, keyin yuboriladi.
                val bytes = withContext(Dispatchers.Default) {
                    // Drawing and compression run on Dispatchers.Default so the main thread stays
                    // responsive. Submitting without a photo returns before this point, so nothing
                    // is sent.
                    bitmap.withStrokes(strokes).toJpegBytes()
                }
                // onReported is passed through, so the view model decides whether and when
                // navigation after reporting happens.
                viewModel.onSubmit(orderId, stageTarificationId, bytes, onReported)
            }
        },
    )
}

/**
 * An opaque ARGB value used until the user picks another colour. It survives retakes because only
 * the strokes are reset.
 */
private val DefaultPenColor = Color(0xFFE53935)
