package uz.vizzano.sifatnazoratchi.feature.auth

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import uz.vizzano.sifatnazoratchi.ui.theme.SifatNazoratchiTheme

@Preview(name = "Login — empty", showBackground = true)
@Composable
private fun LoginScreenPreview() {
    SifatNazoratchiTheme {
        // Five no-op lambdas fill the handler parameters, so the preview renders only the state.
        LoginScreen(LoginUiState(), {}, {}, {}, {}, {})
    }
}

@Preview(name = "Login — wrong password", showBackground = true)
@Composable
private fun LoginScreenWrongPasswordPreview() {
    SifatNazoratchiTheme {
        // A non-null loginError shows the error state on a filled form.
        LoginScreen(
            LoginUiState(login = "demo_user", password = "wrong", loginError = "Parol noto'g'ri"),
            {},
            {},
            {},
            {},
            {},
        )
    }
}

@Preview(name = "Login — filled", showBackground = true)
@Composable
private fun LoginScreenFilledPreview() {
    SifatNazoratchiTheme {
        // rememberPassword = true shows the checked state.
        LoginScreen(LoginUiState(login = "demo_user", password = "PASSWORD_PLACEHOLDER", rememberPassword = true), {}, {}, {}, {}, {})
    }
}
