package uz.vizzano.sifatnazoratchi

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import uz.vizzano.sifatnazoratchi.core.crash.CrashGuard
import uz.vizzano.sifatnazoratchi.core.crash.CrashReporter
import uz.vizzano.sifatnazoratchi.core.push.AppForegroundState
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore
import uz.vizzano.sifatnazoratchi.core.update.UpdateJobService

@HiltAndroidApp(Application::class)
class SifatNazoratchiApp : Hilt_SifatNazoratchiApp() {

    @Inject
    lateinit var tokenStore: TokenStore

    override fun onCreate() {
        // Hilt injects fields during super.onCreate(), so tokenStore is usable only after this
        // call.
        super.onCreate()
        // Install the crash handler; the reporter is given a description of the signed-in user, if any.
        CrashGuard.install(this, CrashReporter(this) {
            // Read when a report is built, so it names the user signed in then, or gives null when
            // nobody is.
            tokenStore.user.value?.let { "${it.displayName} (login ${it.username}, id ${it.id})" }
        })
        // Track app-level foreground/background transitions.
        AppForegroundState.register(this)
        // Schedule the in-app update check.
        UpdateJobService.schedule(this)
    }
}
