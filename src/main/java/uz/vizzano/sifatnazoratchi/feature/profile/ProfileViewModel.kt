package uz.vizzano.sifatnazoratchi.feature.profile

import java.time.format.DateTimeFormatter

/** "Avatar-only" virtual foto id-si. */
const val AvatarOnlyPhotoId = -1

/** API sanalarining formati (`yyyy-MM-dd`). */
internal val ApiDateFormatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
