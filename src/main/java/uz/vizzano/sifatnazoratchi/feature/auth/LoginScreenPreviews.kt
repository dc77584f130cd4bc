/*
 * Renders LoginScreen in the Compose preview in three states: empty, filled with a form error, and
 * filled with rememberMe checked. Each state is wrapped in the app theme and passed do-nothing
 * callbacks.
 */
package uz.vizzano.sifatnazoratchi.feature.auth

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import uz.vizzano.sifatnazoratchi.ui.theme.SifatnazoratchiTheme

@Preview(name = "Login — empty", showBackground = true)
@Composable
private fun LoginScreenPreview() {
    SifatnazoratchiTheme {
        // The default LoginUiState gives the empty form. The five lambdas do nothing, so typing or
        // tapping in the preview never changes the shown state.
        LoginScreen(LoginUiState(), {}, {}, {}, {}, {})
    }
}

@Preview(name = "Login — wrong password", showBackground = true)
@Composable
private fun LoginScreenWrongPasswordPreview() {
    SifatnazoratchiTheme {
        // A non-null formError shows the error state on a filled form.
        LoginScreen(
            LoginUiState(username = "demo_user", password = "wrong", formError = "Parol noto'g'ri"),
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
    SifatnazoratchiTheme {
        // rememberMe = true shows the checked state.
        LoginScreen(LoginUiState(username = "demo_user", password = "PASSWORD_PLACEHOLDER", rememberMe = true), {}, {}, {}, {}, {})
    }
}
