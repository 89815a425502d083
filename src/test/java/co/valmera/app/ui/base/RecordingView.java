/*
 * Implements MvpView for presenter tests. The callbacks a test inspects are turned into strings
 * appended to calls, and the fee settings and lead response objects are kept in fields. Both
 * contexts are the Robolectric application, so resource ids given to toast and error callbacks are
 * resolved to their text. The progress and view-reset callbacks do nothing.
 */
package co.valmera.app.ui.base;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;

/** A screen for presenter tests: it records what the presenter shows on it. */
class RecordingView implements MvpView {

    /**
     * Each entry is prefixed by its kind, such as "error:" followed by the text, so tests can
     * match with contains or startsWith; a null error is recorded as "error:null".
     */
    final List<String> calls = new ArrayList<>();
    FeeSettingsModel feeSettings;
    CreateLeadResponse lead;

    @Override
    public Context getContext() {
        return RuntimeEnvironment.getApplication();
    }

    @Override
    public Context getActivityContext() {
        return RuntimeEnvironment.getApplication();
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showToastMessage(int messageRes) {
        calls.add("toast:" + getContext().getString(messageRes));
    }

    @Override
    public void onError(String error) {
        calls.add("error:" + error);
    }

    @Override
    public void showError(String error) {
        calls.add("error:" + error);
    }

    @Override
    public void showErrorMessage(int messageRes) {
        calls.add("error:" + getContext().getString(messageRes));
    }

    @Override
    public void showRetryDialog(Bundle bundle, String tag) {
        calls.add("retry:" + tag);
    }

    @Override
    public String getOrganizationId() {
        // Fixed at "1", the organisation id the test config starts with.
        return "1";
    }

    @Override
    public void onTaxRateSaved() {
        calls.add("taxRateSaved");
    }

    @Override
    public void showFeeSettings(FeeSettingsModel feeSettings) {
        this.feeSettings = feeSettings;
    }

    @Override
    public void onFeeSettingsFailed() {
        calls.add("feeSettingsFailed");
    }

    @Override
    public void onOrgDetailsShown() {
        calls.add("orgDetailsShown");
    }

    @Override
    public void showLeadCreated(CreateLeadResponse response) {
        lead = response;
    }

    @Override
    public void navigateToLogin() {
        calls.add("navigateToLogin");
    }

    @Override
    public void clearViewState() {
    }

    @Override
    public void resetView() {
    }
}
