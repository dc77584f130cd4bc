package uz.vizzano.sifatnazoratchi.core.update

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Serverdagi eng so'nggi ilova versiyasi (`GET app/version`). */
@Serializable
data class UpdateInfo(
    @SerialName("version_code") val versionCode: Int,
    @SerialName("version_name") val versionName: String,
    /** APK manzili; nisbiy yo'l API ildiziga qo'shiladi. */
    @SerialName("url") val url: String,
)
