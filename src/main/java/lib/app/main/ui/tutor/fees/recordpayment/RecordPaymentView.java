package lib.app.main.ui.tutor.fees.recordpayment;

import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.ui.base.BaseView;

/**
 * The record-payment screen. onLoadingStarted: the payment is being sent; onFeeSettingsFetching:
 * the tax rate is known; onActionIgnored: the instalment can no longer be paid, so the screen
 * closes.
 */
public interface RecordPaymentView extends BaseView {

    void onPaymentRecorded(boolean sendSms, boolean sendInvoice);

    /** Fetched fee settings make the tax rate known. */
    @Override
    default void showFeeSettings(FeeSettingsModel feeSettings) {
        onFeeSettingsLoaded(feeSettings);
        onFeeSettingsFetching();
    }
}
