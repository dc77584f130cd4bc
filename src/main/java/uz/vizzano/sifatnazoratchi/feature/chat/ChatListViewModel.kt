package uz.vizzano.sifatnazoratchi.feature.chat

import uz.vizzano.sifatnazoratchi.core.format.formatPersonName
import uz.vizzano.sifatnazoratchi.domain.chat.ChatKind
import uz.vizzano.sifatnazoratchi.domain.chat.ChatSummary

private const val SearchDebounceMs = 350L
const val ComplaintMaxLength = 4096

private const val ListRefreshDebounceMs = 500L

/**
 * Chatning ko'rsatiladigan nomi: shaxsiy chat nomi formatlanadi, nom bo'lmasa
 * chat turiga qarab zaxira nom qaytariladi.
 */
val ChatSummary.displayName: String
    get() = name?.let { if (kind == ChatKind.Personal) formatPersonName(it) else it }
        ?: when (kind) {
            ChatKind.Personal -> "Nomsiz suhbat"
            ChatKind.Group -> "Guruh"
            ChatKind.Complaint -> "Anonim murojaat"
        }
