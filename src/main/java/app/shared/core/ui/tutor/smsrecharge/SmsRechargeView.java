package app.shared.core.ui.tutor.smsrecharge;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel;
import co.valmera.app.data.model.sms.SmsDetailsModel;

/**
 * The SMS / live-class recharge screen as its presenter drives it.
 */
public interface SmsRechargeView extends MvpView {

    void showSmsDetails(SmsDetailsModel.SmsDetailsData smsDetailsData);

    void showLiveStreamDetails(LiveStreamResponseModel liveStreamData);

    void onSmsRechargeSuccess();

    void onLiveRechargeSuccess();
}
