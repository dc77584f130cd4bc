/*
 * Holds the preferences file name and keys under which the push repository stores tokens.
 */
@file:JvmName("PushRepositoryKt")

package uz.vizzano.sifatnazoratchi.data.push

internal const val PrefsName = "sifatnazoratchi_push"

internal const val KeyPendingToken = "pending_token"

internal const val KeySentToken = "sent_token"

internal const val LogTag = "Push"
