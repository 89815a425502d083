package internal.app.core.ui.feature.signuptype;

import app.core.common.ui.mvp.MvpView;

/** The role-choice screen, as its presenter drives it. */
public interface SignUpTypeView extends MvpView {

    /** The tutor is registered; sign-up goes on. */
    void onContinueSignUp();

    /** The app's version code, sent with a tutor's registration. */
    int getVersionCode();
}
