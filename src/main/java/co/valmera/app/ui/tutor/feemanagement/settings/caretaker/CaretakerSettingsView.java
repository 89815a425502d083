package co.valmera.app.ui.tutor.feemanagement.settings.caretaker;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.payments.caretaker.CaretakersModel;

/** The caretaker settings screen as its presenter drives it. */
public interface CaretakerSettingsView extends MvpView {

    void onCaretakersLoaded(CaretakersModel model);

    void onCaretakerAdded(CaretakersModel model);
}
