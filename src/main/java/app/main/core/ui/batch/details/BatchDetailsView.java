package app.main.core.ui.batch.details;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.list.ResourceStatusResponseModel;
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings;

/**
 * A student's or parent's batch screen as BatchDetailsPresenter drives it: the batch, then the
 * order of its tabs.
 */
public interface BatchDetailsView extends MvpView {

    void setLoading(boolean flag);

    boolean isLoading();

    void onBatchDetailLoaded(BatchList batchDetail);

    /** The org's tab order; no tabs when it has none (or it could not be read). */
    void onTabsOrderLoaded(BatchTabsOrderSettings settings);

    /** Whether the batch video asked for can be played. */
    void onResourceStatus(ResourceStatusResponseModel resourceStatusResponseModel);

    /** An error the screen showed was dismissed. */
    void onErrorDismissed();
}
