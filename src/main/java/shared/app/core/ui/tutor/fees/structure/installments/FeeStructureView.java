package shared.app.core.ui.tutor.fees.structure.installments;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.payments.structure.FeeStructure;

/** The instalments screen of a fee structure as its presenter drives it. */
public interface FeeStructureView extends MvpView {

    void onLoadingStarted();

    void onStructureCreated(FeeStructure feeStructure);

    void onStructureEdited(FeeStructure feeStructure);

    /** The saved structure applies itself to new students of its batches. */
    void onFeeLinkOn();
}
