/*
 * Walks the defect report flow from an order's stage to the server. Two Robolectric shadows
 * replace the camera: one accepts binding with no device, the other hands the capture callback a
 * black 300×400 JPEG. After the camera permission is granted by hand, the test draws, retakes,
 * undoes and clears strokes. It then checks that an older employee search answered late cannot
 * overwrite newer results. Last, it submits the report and reads the stored defect and its
 * uploaded image from the host's state under its lock.
 */
package uz.vizzano.sifatnazoratchi.home

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.Rect
import android.os.Looper
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.lifecycle.LifecycleOwner
import androidx.test.core.app.ApplicationProvider
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.waitForText

/** Issue 7, job 4: a defect is photographed, marked, assigned to an employee and sent. */
@RunWith(RobolectricTestRunner::class)
// Tall enough for the search results to be laid out under the employee field.
@Config(qualifiers = "h700dp", shadows = [DefectReportTest.BackCamera::class, DefectReportTest.Shutter::class])
class DefectReportTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun photographsMarksAndSendsADefect() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The start-up requests are answered before the camera's (Android runs one request at a time).
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION)
        // What camera-camera2's manifest entry provides on a device.
        ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig())
        compose.openHome()
        compose.openOrder(101)
        compose.scrollTo(verdict("Yaroqsiz", 1))
        compose.onNode(verdict("Yaroqsiz", 1)).performClick()
        compose.waitForText("Avval brak suratini oling")

        compose.onNodeWithText("Surat olish").performClick()
        // Robolectric records the request instead of showing a dialog. So the test checks that
        // only CAMERA was asked for, then feeds a granted result straight into the activity.
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        compose.runOnUiThread {
            compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        takePhoto()

        drawStroke()
        compose.onNodeWithContentDescription("Oxirgi chiziqni bekor qilish").assertIsEnabled()
        compose.onNodeWithContentDescription("Qayta suratga olish").performClick()
        takePhoto() // a retaken photo drops the old strokes
        compose.onNodeWithContentDescription("Oxirgi chiziqni bekor qilish").assertIsNotEnabled()
        compose.onAllNodes(hasClickAction() and unlabeled)[1].performClick() // the second pen colour
        drawStroke()
        drawStroke()
        compose.onNodeWithContentDescription("Chizilganlarni tozalash").performClick()
        compose.onNodeWithContentDescription("Oxirgi chiziqni bekor qilish").assertIsNotEnabled()
        drawStroke()
        drawStroke()
        // Clear left no strokes, two more were drawn, and one undo leaves exactly one, which the
        // summary shown after "Tayyor" must report.
        compose.onNodeWithContentDescription("Oxirgi chiziqni bekor qilish").performClick()
        compose.onNodeWithText("Tayyor").performClick()
        compose.waitForText("1 ta chiziq · o'zgartirish uchun bosing")

        // An older search answered after a newer one doesn't replace its results: "jasur" is held
        // on the stand-in until the "malika" results show.
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        host.server.beforeAnswer = {
            if ("search=jasur" in it.requestURI.query.orEmpty()) held.countDown().also { release.await(20, TimeUnit.SECONDS) }
        }
        // The search's debounce runs on the main looper, whose clock moves with frames only: move it.
        val tick = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        compose.onNodeWithText("Ism yoki ID bo'yicha qidirish").performTextInput("jasur")
        // Each poll advances the clock 100 ms so the debounce can fire. The wait ends once the
        // jasur request is being held.
        compose.waitUntil(20_000) { tick(); held.count == 0L }
        // Replacing the text starts the newer search while the older one is still unanswered.
        compose.onNode(hasSetTextAction() and hasText("jasur")).performTextReplacement("malika")
        val onlyMalika = {
            compose.onAllNodesWithText("Jasur Karimov").fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithText("Malika Tursunova").fetchSemanticsNodes().isNotEmpty()
        }
        compose.waitUntil(20_000) { tick(); onlyMalika() }
        release.countDown()
        // After release, the late jasur answer must leave the list alone. The 3 s wait for
        // onlyMalika to turn false must time out, and runCatching turns that timeout into a
        // failure.
        assertTrue(runCatching { compose.waitUntil(3_000) { !onlyMalika() } }.isFailure)
        compose.onNodeWithText("Malika Tursunova").performClick()
        compose.onNodeWithContentDescription("Tanlovni bekor qilish").assertExists()
        compose.scrollTo(hasText("Masalan: chok ochilgan"))
        compose.onNodeWithText("Masalan: chok ochilgan").performTextInput("Chok ochilgan")
        compose.onNode(hasText("Yaroqsiz deb belgilash") and hasClickAction()).performClick()

        compose.waitForText("Umumiy balans")
        compose.scrollTo(verdict("Yaroqsiz", 2))
        val state = host.server.state
        synchronized(state) {
            // The newest defect is last in the list. Its order, stage, employee 4 and typed
            // description must match what was entered.
            val defect = state.defects.last()
            assertEquals(listOf(101, 11, 4, "Chok ochilgan"),
                listOf(defect.orderId, defect.tarificationId, defect.employeeId, defect.description))
            // The defect's image id must point at stored media that actually has bytes, proving
            // the photo was uploaded.
            assertTrue(state.media.getValue(defect.image!!).bytes.isNotEmpty())
        }
    }

    /**
     * Nodes with neither a content description nor text, such as the shutter and the colour
     * swatches, which are found by click action only.
     */
    private val unlabeled = SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and
        SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)

    /** Waits for the shutter to be ready and presses it, then waits for the drawing editor. */
    private fun takePhoto() {
        compose.waitForText("Brak joyini kadrga oling")
        val shutter = hasClickAction() and unlabeled
        // The click waits for an enabled match, so it is not made while the shutter is still
        // disabled.
        compose.waitForMerged(shutter and isEnabled())
        compose.onNode(shutter).performClick()
        compose.waitForText("Barmoq bilan chizing")
    }

    /** One finger stroke across the middle of the photo. */
    private fun drawStroke() {
        compose.onRoot().performTouchInput {
            // A 300 ms diagonal drag from 60 px up-left of the screen centre to 60 px down-right,
            // which lands on the photo.
            swipe(center - Offset(60f, 60f), center + Offset(60f, 60f), durationMillis = 300)
        }
        // Lets the stroke be recorded before the next action or button check.
        compose.waitForIdle()
    }

    /** The camera device's stand-in: Robolectric's camera shadows deliver no frames, so binding is accepted as is. */
    @Implements(ProcessCameraProvider::class)
    class BackCamera {
        @Implementation
        fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?): Camera? = null
    }

    /** The shutter's stand-in: hands the app's capture callback one JPEG frame, as the camera would. */
    @Implements(ImageCapture::class)
    class Shutter {
        @Implementation
        fun takePicture(executor: Executor, callback: ImageCapture.OnImageCapturedCallback) {
            // The success callback runs on the executor the app passed in, so the app gets its
            // frame on the thread it asked for.
            executor.execute { callback.onCaptureSuccess(JpegFrame(photo())) }
        }

        /**
         * A new BufferedImage has all pixels zero, so this encodes an all-black 300×400 RGB JPEG.
         * Its size matches JpegFrame's width, height and crop.
         */
        private fun photo(): ByteArray = ByteArrayOutputStream().also {
            ImageIO.write(BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", it)
        }.toByteArray()
    }

    /**
     * A minimal ImageProxy over the JPEG bytes: one plane whose buffer is the whole file, zero
     * strides, no rotation and an empty tag bundle. close does nothing and getImage is null
     * because no media Image is behind it.
     */
    private class JpegFrame(private val jpeg: ByteArray) : ImageProxy {
        override fun close() {}
        override fun getCropRect() = Rect(0, 0, 300, 400)
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat() = ImageFormat.JPEG
        override fun getHeight() = 400
        override fun getWidth() = 300
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
        })
        override fun getImageInfo(): ImageInfo = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp() = 0L
            override fun getRotationDegrees() = 0
            override fun populateExifData(exifBuilder: ExifData.Builder) {}
        }
        override fun getImage() = null
    }
}
