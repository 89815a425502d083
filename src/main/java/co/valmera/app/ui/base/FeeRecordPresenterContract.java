package co.valmera.app.ui.base;

/** What a fee screen asks of its presenter: the session token and the tutor's fee settings. */
public interface FeeRecordPresenterContract {

    String getAuthToken();

    /** Fetches the fee settings (tax rate, EzCred flags) of the signed-in tutor. */
    void fetchFeeSettings(String authToken);
}
