package co.valmera.app.data.model.login_signup_otp;

/**
 * The tutor profile's "upgradeToPro" object. The app only keeps it as JSON (saveTutorLoginDetails)
 * and reads no field of it, so it declares none.
 */
public class UpgradeToProModel {
}
