package uz.vizzano.sifatnazoratchi.feature.auth

import uz.vizzano.sifatnazoratchi.domain.auth.AuthError

/** Domen xatosini foydalanuvchiga tushunarli maydon/forma xatosiga aylantiradi. */
internal fun LoginUiState.applyError(error: AuthError): LoginUiState = when (error) {
    is AuthError.Validation -> copy(
        isLoading = false,
        // Backend inglizcha matnni qaytaradi — uzbekchaga moslaymiz.
        usernameError = error.fieldErrors["username"]?.firstOrNull()
            ?.let { translate(it) },
        passwordError = error.fieldErrors["password"]?.firstOrNull()
            ?.let { translate(it) },
        // The form error shows when neither field has an error of its own to show.
        formError = if (error.fieldErrors["username"].isNullOrEmpty() && error.fieldErrors["password"].isNullOrEmpty()) {
            "Kiritilgan ma'lumot noto'g'ri"
        } else null,
    )

    is AuthError.InvalidCredentials -> copy(
        isLoading = false,
        formError = error.serverMessage ?: "Login yoki parol noto'g'ri",
    )

    // This case is an object, so it is matched by equality rather than by type.
    AuthError.AccountInactive -> copy(
        isLoading = false,
        formError = "Hisobingiz faol emas. Kadrlar bo'limiga murojaat qiling",
    )

    is AuthError.UnsupportedRole -> copy(
        isLoading = false,
        formError = buildString {
            append("Bu ilova faqat sifat nazoratchilari uchun")
            // With no role name, the message ends after the first sentence.
            error.roleName?.let { append(". Sizning rolingiz: $it") }
        },
    )

    AuthError.Network -> copy(isLoading = false, formError = "Internet aloqasi yo'q. Ulanishni tekshiring")
    AuthError.Timeout -> copy(isLoading = false, formError = "Server javob bermadi. Qayta urinib ko'ring")
    is AuthError.Server -> copy(isLoading = false, formError = "Serverda xatolik (${error.code}). Keyinroq urinib ko'ring")
    is AuthError.Unknown -> copy(isLoading = false, formError = "Kutilmagan xatolik yuz berdi")
}

/** Server xabarlarini mavjud lokal matnlarga moslash. */
private fun translate(serverMessage: String): String = when {
    "at least 6 characters" in serverMessage -> "Parol kamida 6 ta belgidan iborat bo'lsin"
    // Order matters: these specific checks must come before the generic "required" match, which
    // would otherwise catch them first. Unlike the length check above, they ignore case. Unmatched
    // text is shown as the server sent it.
    serverMessage.contains("username field is required", ignoreCase = true) -> "Loginni kiriting"
    serverMessage.contains("password field is required", ignoreCase = true) -> "Parolni kiriting"
    serverMessage.contains("required", ignoreCase = true) -> "Bu maydon to'ldirilishi shart"
    else -> serverMessage
}
