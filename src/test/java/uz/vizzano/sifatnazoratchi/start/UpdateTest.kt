/*
 * Checks UpdateJobService's in-app update flow against the app version held in the server state.
 * With the version unchanged, check() leaves the state Idle and no install button is shown. After
 * the test raises the version and serves an APK at the version's URL, check() must save those
 * bytes to apkFile() and show the ready prompt. The install button must then start an ACTION_VIEW
 * intent for the package archive type. The state flow is static, so an @After hook resets it by
 * reflection.
 */
package uz.vizzano.sifatnazoratchi.start

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.core.update.UpdateJobService
import uz.vizzano.sifatnazoratchi.core.update.UpdateState
import uz.vizzano.sifatnazoratchi.stub.Media
import uz.vizzano.sifatnazoratchi.waitForText

/** Issue 13, job 3: the in-app update check against the stand-in's app version. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun resetUpdateState() {
        // The update state lives for the whole process; later tests start from Idle.
        @Suppress("UNCHECKED_CAST")
        (UpdateJobService::class.java.getDeclaredField("_state").apply { isAccessible = true }.get(null) as MutableStateFlow<UpdateState>)
            .value = UpdateState.Idle
    }

    @Test
    fun sameVersionShowsNothingNewerVersionIsDownloadedInstalledAndOfferedAgainAfterBack() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        compose.waitForText("Tizimga kirish")
        UpdateJobService.check(app)
        // Same version: check() leaves the state Idle.
        assertEquals(UpdateState.Idle, UpdateJobService.state.value)
        compose.onNodeWithText("O'rnatish").assertDoesNotExist()

        // 200 000 bytes of repeating values, so a truncated or reordered download fails
        // assertArrayEquals.
        val apk = ByteArray(200_000) { it.toByte() }
        // The version and the media change together under the state's lock, so a request running
        // on another thread sees both or neither.
        synchronized(host.server.state) {
            // Raises the version code to 25 and the name to "3.2"; the name then appears in the
            // ready prompt.
            host.server.state.seed.appVersion.run { versionCode = 25; versionName = "3.2" }
            host.server.state.media[host.server.state.seed.appVersion.url] = Media(apk, "application/vnd.android.package-archive")
        }
        UpdateJobService.check(app)
        compose.waitForText("Yangi versiya 3.2 tayyor")
        assertArrayEquals(apk, UpdateJobService.apkFile(app).readBytes())

        compose.onNodeWithText("O'rnatish").performClick()
        // Robolectric records the started activity instead of opening an installer.
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        compose.waitForText("O'rnatilmoqda…")

        // Backing out of the installer: back closes the dialog and the ready prompt offers the install again.
        Espresso.pressBack()
        compose.waitForText("Yangi versiya 3.2 tayyor")
        compose.onNodeWithText("O'rnatilmoqda…").assertDoesNotExist()
    }
}
