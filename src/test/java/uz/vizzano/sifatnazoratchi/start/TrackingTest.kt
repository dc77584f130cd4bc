/*
 * Follows TrackingService through a session. With fine location granted, logging in must start the
 * service; the test takes that start intent from the shadow application, builds the service itself
 * with it, and feeds it one GPS fix through the shadow LocationManager. It then waits until the
 * server's step-day record for employee 1 and today's date holds the fix's latitude. Finally it
 * logs out through the profile menu and expects a stop request for the same service.
 */
package uz.vizzano.sifatnazoratchi.start

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.core.tracking.TrackingService
import uz.vizzano.sifatnazoratchi.logIn
import uz.vizzano.sifatnazoratchi.waitForText

/** Issue 13, job 2: with location granted, tracking starts at login, uploads points, and stops at logout. */
@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun grantedLocationStartsTrackingUploadsPointsAndLogoutStopsIt() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The permission is granted before login because login is where tracking must start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        compose.logIn()
        // Robolectric records started services without running them, so the test polls until the
        // start request appears.
        compose.waitUntil(20_000) { shadowOf(app).peekNextStartedService() != null }
        val started = shadowOf(app).nextStartedService
        assertEquals(TrackingService::class.java.name, started.component?.className)

        // Building the service from the recorded intent and calling startCommand with start id 1
        // runs the same path a real start would.
        val service = Robolectric.buildService(TrackingService::class.java, started).create().startCommand(0, 1)
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 41.2856
            longitude = 69.2034
            accuracy = 5f
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        compose.waitForIdle() // delivers the location posted to the main looper
        // The date comes from the server state's own today, so the match does not depend on the
        // test machine's date.
        val today = host.server.state.today.toString()
        compose.waitUntil(20_000) {
            synchronized(host.server.state) {
                // Matching on lastLat shows that the simulated fix itself was uploaded, not just
                // that a record exists.
                host.server.state.stepDays.any { it.employeeId == 1 && it.date == today && it.lastLat == 41.2856 }
            }
        }

        compose.onNode(tab("Profil")).performClick()
        compose.onNodeWithContentDescription("Menyu").performClick()
        compose.onNodeWithText("Hisobdan chiqish").performClick()
        compose.waitForText("Tizimga kirish")
        // Logout must ask the system to stop the service; the test then destroys the instance it
        // built itself.
        assertEquals(TrackingService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        service.destroy()
    }
}
