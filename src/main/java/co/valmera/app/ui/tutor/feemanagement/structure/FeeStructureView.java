package co.valmera.app.ui.tutor.feemanagement.structure;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.batch.list.GetBatchesModel;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;

/** The fee structure form as its presenter drives it. */
public interface FeeStructureView extends MvpView {

    void onActionIgnored();

    void onBatchesLoaded(GetBatchesModel.BatchesModel batchesModel);

    /** The tax rate is known (FeeStructurePresenter.getTaxPercent). */
    void onFeeSettingsFetching();

    void onFeeSettingsLoaded(FeeSettingsModel feeSettingsModel);
}
