package co.valmera.app.ui.base;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;

/**
 * What every screen offers its view model and presenters: context, progress, messages and the
 * hooks for the shared actions.
 */
public interface BaseView {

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
}
