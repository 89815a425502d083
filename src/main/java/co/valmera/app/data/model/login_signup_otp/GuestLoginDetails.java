package co.valmera.app.data.model.login_signup_otp;

/**
 * Login details of a guest: only the guest id (-1 when missing) on top of the shared fields.
 */
public class GuestLoginDetails extends UserLoginDetails {

    private int guestId;

    public GuestLoginDetails(int guestId) {
        this.guestId = guestId;
    }

    public int getGuestId() {
        return guestId;
    }

    public void setGuestId(int guestId) {
        this.guestId = guestId;
    }
}
