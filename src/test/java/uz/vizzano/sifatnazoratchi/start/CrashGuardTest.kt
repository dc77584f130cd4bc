/*
 * Checks that an exception escaping a plain thread is written as one crash report under
 * filesDir/crash-reports, naming both the thread and the exception. join makes sure the thread has
 * finished before the directory is read.
 */
package uz.vizzano.sifatnazoratchi.start

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule

/** Issue 13, job 4: an error on a background thread is caught and written as a crash report. */
@RunWith(RobolectricTestRunner::class)
class CrashGuardTest {
    @get:Rule val host = AppHostRule()

    @Test
    fun backgroundThreadErrorWritesCrashReport() {
        val worker = Thread({ throw IllegalStateException("fon xatosi") }, "sinov-oqimi")
        worker.start()
        worker.join()

        val dir = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "crash-reports")
        // single fails if the directory is missing, empty, or holds more than one report.
        val report = dir.listFiles().orEmpty().single().readText()
        // The report text is passed as the assertion message, so a failure prints it.
        assertTrue(report, "Oqim: sinov-oqimi" in report && "IllegalStateException: fon xatosi" in report)
    }
}
