/*
 * Sends the tutor's details with the app's version code and parses the response on the io
 * scheduler. Only tutor login details count as success; anything else becomes an
 * IllegalStateException carrying the server's message. On success the login, token and tutor
 * details are stored, and then the view moves on. Errors reach the view either as plain text or
 * through the common API error handling.
 */
package internal.app.core.ui.feature.signuptype;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

/**
 * Registers a new tutor with the mobile number or email that verified its OTP, and saves the
 * tutor's session before sign-up goes on.
 */
public class SignUpTypePresenter<V extends SignUpTypeView> extends BasePresenter<V> {

    @Inject
    public SignUpTypePresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                               CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** name and email may be empty; the tutor can fill them in later. */
    public void registerTutor(String mobileOrEmail, String name, String email) {
        // Needs an attached view: progress and the version code are both read from it without a
        // check.
        getView().showProgress();
        compositeDisposable.add(getDataManager()
                .registerTutor(mobileOrEmail, name, email, String.valueOf(getView().getVersionCode()))
                .map(response -> {
                    UserLoginDetails details = UserLoginDetails.parseLoginDetails(response);
                    // Null details and non-tutor details both fail here. The server's message is
                    // used when it is a plain value, else "Registration failed".
                    if (!(details instanceof TutorLoginDetails)) {
                        throw new IllegalStateException(response.has("message") && response.get("message").isJsonPrimitive()
                                ? response.get("message").getAsString() : "Registration failed");
                    }
                    return (TutorLoginDetails) details;
                })
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::onTutorRegistered, this::onRegisterError));
    }

    private void onTutorRegistered(TutorLoginDetails details) {
        // The session is stored before the view check, so it is kept even if the screen has gone.
        saveUserLoginDetails(details);
        saveUserTokens(details);
        saveTutorLoginDetails(details);
        if (!isViewAttached()) {
            return;
        }
        getView().hideProgress();
        getView().onContinueSignUp();
    }

    private void onRegisterError(Throwable throwable) {
        if (!isViewAttached()) {
            return;
        }
        getView().hideProgress();
        // An IllegalStateException comes only from the parse step and is shown as text; network
        // failures go through handleApiError.
        if (throwable instanceof IllegalStateException) {
            getView().onError(throwable.getMessage());
        } else {
            handleApiError(RetrofitException.from(throwable), null, "API_REGISTER_TUTOR");
        }
    }
}
