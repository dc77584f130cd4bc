package uz.vizzano.sifatnazoratchi.core.tracking

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore

/** Qurilma qayta yoqilganda, saqlangan sessiya bo'lsa, kuzatuvni qayta boshlaydi. */
@AndroidEntryPoint(BroadcastReceiver::class)
class BootReceiver : Hilt_BootReceiver() {

    @Inject lateinit var tokenStore: TokenStore

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == Intent.ACTION_BOOT_COMPLETED && tokenStore.hasStoredToken()) {
            TrackingService.start(context)
        }
    }
}
