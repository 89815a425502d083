/*
 * Declares the calls that presenters and view models make on a screen, and gives default bodies
 * that route the MvpView callbacks onto those calls. A presenter calls an MvpView method such as
 * showError or navigateToLogin, and its default forwards to a BaseView hook such as onError or
 * openLogin, so a screen implements only the BaseView method. The MvpView callbacks with empty
 * bodies do nothing unless a screen overrides them. The context defaults expect the screen itself
 * to be a Context.
 */
package co.valmera.app.ui.base;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.remote.config.AppConfig;
import co.valmera.vs.R;
import app.core.common.ui.mvp.MvpView;

/**
 * What every screen offers its view model and presenters: context, progress, messages and the
 * hooks for the shared actions. It is also the MvpView its presenter drives, mapped onto these.
 */
public interface BaseView extends MvpView {

    Context getAppContext();

    Application getApp();

    ViewGroup getRootLayout();

    boolean isNetworkAvailable();

    void onLoadingStarted();

    void showProgress();

    void hideProgress();

    void showSnackbar(String message);

    void showSnackbarWithAction(String message, String buttonText);

    void showMessage(String message);

    void showMessageRes(int msgRes);

    void showSnackbarRes(int msgRes);

    void showErrorRes(int msgRes);

    void onError(String error);

    void onDataReceived(Bundle data, String message);

    void openLogin();

    void clearNotifications();

    void clearAppCache();

    void onSyncComplete();

    Integer getRequestCode();

    void onFeeSettingsFetching();

    void onFeeSettingsLoaded(FeeSettingsModel feeSettings);

    void openLeadLink(CreateLeadResponse createLeadResponse);

    void onActionIgnored();

    @Override
    default Context getContext() {
        // Casts this, so a screen that is not a Context throws ClassCastException here; an
        // Activity returns itself.
        return (Context) this;
    }

    @Override
    default Context getActivityContext() {
        return (Context) this;
    }

    @Override
    default void showToastMessage(int messageRes) {
        showMessageRes(messageRes);
    }

    @Override
    default void showError(String error) {
        onError(error);
    }

    @Override
    default void showErrorMessage(int messageRes) {
        showErrorRes(messageRes);
    }

    @Override
    default void showRetryDialog(Bundle bundle, String tag) {
        // Bundle and tag are dropped, so no retry is offered and the screen shows the generic API
        // error text through showErrorRes.
        showErrorRes(R.string.api_default_error);
    }

    @Override
    default String getOrganizationId() {
        // Reads the org id from the app-wide AppConfig companion, so every screen gets the same
        // value.
        return AppConfig.Companion.getOrgId();
    }

    /**
     * An empty default, like the others below, leaves the screen unchanged; a screen overrides it
     * only to react.
     */
    @Override
    default void onTaxRateSaved() {
    }

    @Override
    default void showFeeSettings(FeeSettingsModel feeSettings) {
        onFeeSettingsLoaded(feeSettings);
    }

    @Override
    default void onFeeSettingsFailed() {
    }

    @Override
    default void onOrgDetailsShown() {
    }

    @Override
    default void showLeadCreated(CreateLeadResponse response) {
        openLeadLink(response);
    }

    @Override
    default void navigateToLogin() {
        openLogin();
    }

    @Override
    default void clearViewState() {
    }

    @Override
    default void resetView() {
    }
}
