/*
 * These are the presenter's callbacks after its requests succeed: subjects and batch settings once
 * loaded, and after a create, trackTestCreated followed by onTestCreated with the response's share
 * data.
 */
package co.valmera.app.ui.tutor.createtest;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.settings.BatchSettingsModel;
import co.valmera.app.ui.base.BaseView;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

/** The assign-test wizard, as its presenter drives it. */
public interface CreateTestView extends BaseView {

    void onTestCreated(TestBaseModel test, AppSharingData data);

    void trackTestCreated(TestBaseModel test);

    void onBatchSettingsLoaded(BatchSettingsModel.BatchSettings batchSettings);

    void onSubjectsLoaded(ArrayList<NameId> subjects);
}
