/*
 * Turns each WorkError into the Uzbek text shown to the user. Fixed cases get constant text,
 * Rejected and Unknown use their own message when non-null and otherwise a default, and Server
 * adds its code.
 */
@file:JvmName("WorkResultKt")

package uz.vizzano.sifatnazoratchi.domain.work

/**
 * Human-readable Uzbek message per [WorkError].
 */
val WorkError.userMessage: String
    get() = when (this) {
        WorkError.Network -> "Internetga ulanib bo'lmadi"
        WorkError.Timeout -> "Server javob bermadi"
        WorkError.Unauthorized -> "Sessiya tugadi, qayta kiring"
        WorkError.NotFound -> "Ma'lumot topilmadi"
        is WorkError.Rejected -> serverMessage ?: "Amal rad etildi"
        is WorkError.Server -> "Serverda xatolik ($code)"
        is WorkError.Unknown -> message ?: "Noma'lum xatolik"
    }
