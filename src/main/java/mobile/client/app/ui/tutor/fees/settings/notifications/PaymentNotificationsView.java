package mobile.client.app.ui.tutor.fees.settings.notifications;

import app.core.common.ui.mvp.MvpView;

/** The payment reminder settings screen as its presenter drives it. */
public interface PaymentNotificationsView extends MvpView {

    void onFeeSettingsUpdated();
}
