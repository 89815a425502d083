package mobile.client.app.ui.tutor.fees.settings.structures;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.payments.structure.FeeStructureModel;

/** The fee structures list as its presenter drives it. */
public interface StructuresView extends MvpView {

    void onLoadingStarted();

    void onStructuresLoaded(FeeStructureModel feeStructureModel);

    void onLoadError();

    void onStructureDeleted(int id);
}
