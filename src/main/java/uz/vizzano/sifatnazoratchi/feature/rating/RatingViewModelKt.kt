@file:JvmName("RatingViewModelKt")

package uz.vizzano.sifatnazoratchi.feature.rating

import java.time.format.DateTimeFormatter

/** `YYYY-MM-DD` date format passed to `topEarners`. */
internal val ApiDateFormatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE

/** Number of leaders shown in the podium; the rest are listed below it. */
internal const val PodiumSize = 3
