package com.app.core.ui.feature.fees.unpaid;

import java.util.ArrayList;
import java.util.List;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;

/** The unpaid fees tab as its presenter drives it. */
public interface UnpaidView extends MvpView {

    /** The next page of the list (appended). */
    void onTransactionsLoaded(ArrayList<FeeTransaction> transactions);

    void setLoading(boolean loading);

    void onBatchesLoaded(List<BatchList> batches);

    void showLoader();

    void hideLoader();

    void showSummary(UnpaidSummaryModel unpaidSummaryModel);

    void resetFilters();

    /** What reloads the page's data (BaseFragment): the presenter sets the summary fetch. */
    void setDataLoader(Runnable dataLoader);

    void onDataChanged();

    /** Fetches the outstanding total again (through the data loader the presenter set). */
    default void refreshSummary(boolean reload) {
        if (reload) onDataChanged();
    }
}
