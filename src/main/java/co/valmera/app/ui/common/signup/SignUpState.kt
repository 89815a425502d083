package co.valmera.app.ui.common.signup

/** What the sign-up screen opens next: the OTP check of the number, or the new user's home. */
enum class SignUpState {
    OPEN_OTP, OPEN_HOME
}
