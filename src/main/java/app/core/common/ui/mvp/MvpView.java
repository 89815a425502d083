/*
 * Declares what a presenter may call on its screen: an ordinary and an activity Context, progress
 * display, messages and errors given as text or string resources, a retry dialog identified by a
 * Bundle and tag, the organisation id, and callbacks for fee, tax-rate, lead, organisation and
 * login results.
 */
package app.core.common.ui.mvp;

import android.content.Context;
import android.os.Bundle;

import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;

/**
 * The screen side of an MVP pair, as BasePresenter drives it.
 */
public interface MvpView {

    Context getContext();

    Context getActivityContext();

    void showProgress();

    void hideProgress();

    void showToastMessage(int messageRes);

    void onError(String error);

    void showError(String error);

    void showErrorMessage(int messageRes);

    void showRetryDialog(Bundle bundle, String tag);

    String getOrganizationId();

    void onTaxRateSaved();

    void showFeeSettings(FeeSettingsModel feeSettings);

    void onFeeSettingsFailed();

    void onOrgDetailsShown();

    void showLeadCreated(CreateLeadResponse response);

    void navigateToLogin();

    void clearViewState();

    void resetView();
}
