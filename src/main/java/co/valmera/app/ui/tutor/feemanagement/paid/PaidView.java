package co.valmera.app.ui.tutor.feemanagement.paid;

import java.util.ArrayList;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.PaidSummaryModel;

/** The paid fees tab as its presenter drives it. */
public interface PaidView extends MvpView {

    /** The next page of the list (appended). */
    void onTransactionsLoaded(ArrayList<FeeTransaction> transactions);

    void showSummary(PaidSummaryModel paidSummaryModel);

    void showLoader();

    void hideLoader();
}
