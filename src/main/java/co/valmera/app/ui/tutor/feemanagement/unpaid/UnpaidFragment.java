/*
 * Shows a paged list of unpaid fee transactions, the outstanding total, a search box, and two
 * bottom sheets: one filters by date range and batch, the other shows the details of one
 * transaction. onViewReady builds the formats, adapters and sheets, then starts the first fetch of
 * transactions and the summary. Every fetch goes through loadTransactions, which passes the dates
 * and batch ids to the presenter; results come back through the UnpaidView callbacks. The applied
 * filter lives in startDate, endDate, selectedIds and selectedRadioId, and the filter sheet
 * restores it each time it opens. The host activity must implement UnpaidActionListener.
 */
package co.valmera.app.ui.tutor.feemanagement.unpaid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.feemanagement.UnpaidUpcomingAdapter;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import co.valmera.app.data.analytics.DrawerOpenTracker;
import co.valmera.app.analytics.events.EventTracker;
import co.valmera.app.ui.base.BaseFragment;
import module.app.base.ui.common.components.dialogs.DatePickerDialogFragment;
import com.app.core.ui.feature.fees.BatchFilterAdapter;
import com.app.core.ui.feature.fees.unpaid.UnpaidPresenter;
import com.app.core.ui.feature.fees.unpaid.UnpaidView;
import co.valmera.app.utils.CrashLogger;
import co.valmera.app.utils.DateUtils2;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import javax.inject.Inject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Fragment for the unpaid tab. isStudentParent, read once from the arguments, picks between the
 * tutor actions (edit, record payment, reminder) and the student or parent action (pay fees) in
 * the details sheet.
 */
public class UnpaidFragment extends BaseFragment implements UnpaidView, UnpaidUpcomingAdapter.Listener {

    @Override
    public void onViewReady(View view) {
        // The arguments must carry this key, as newInstance sets it; without arguments
        // getArguments() returns null and this line throws.
        isStudentParent = getArguments().getBoolean("param_is_student_parent");

        // dateFormat turns the filter dates into the strings sent to the presenter, while
        // gmtDateFormat parses due dates as GMT in bindTransactionDetails.
        dateFormat = new SimpleDateFormat(getString(R.string.date_format), Locale.ENGLISH);
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        gmtDateFormat = new SimpleDateFormat(getString(R.string.date_format_Z_gmt), Locale.ENGLISH);
        gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        setupSearch();

        tv_total_label.setText(R.string.outstanding_paymment);

        // The adapter gets the presenter, and the fragment as its Listener, so row taps come back
        // through showTransactionDetails.
        adapter = new UnpaidUpcomingAdapter(getContext(), new ArrayList<>(), this, true, isStudentParent, presenter);
        recyclerUnpaid.setAdapter(adapter);
        recyclerUnpaid.setLayoutManager(new LinearLayoutManager(getContext()));

        // The outer NestedScrollView does the scrolling, so paging is driven by its scroll changes
        // rather than by the RecyclerView.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(this::loadMoreOnScroll);
        ViewCompat.setNestedScrollingEnabled(recyclerUnpaid, false);

        batchAdapter = new BatchFilterAdapter();
        // setupFilterDialog must run before the next line, because radioZero is found inside the
        // filter sheet's layout and is null until then.
        setupFilterDialog();
        selectedRadioId = radioZero.getId();

        // The first load has no dates and no reset; selectedIds is still empty, so every batch is
        // included.
        loadTransactions(null, null, false);
        // The details sheet is built after the first load request, but before any row can be
        // tapped.
        setupDetailsDialog();

        swipe_refresh_layout.setOnRefreshListener(this::onSwipeRefresh);
        // Tells the host once that the tab wants fresh data.
        listener.onRefreshRequested();
        // The Timer is replaced on every keystroke in the search listener, since a cancelled
        // java.util.Timer cannot schedule again.
        searchTimer = new Timer();
        tv_filter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter_color_primary_14dp, 0);

        presenter.fetchSummary(presenter.getUserId());
    }

    @Override
    public void onTransactionsLoaded(ArrayList<FeeTransaction> transactions) {
        // An empty result shows the "no transactions" text and hides the column header; otherwise
        // the header shows and the text is hidden.
        adapter.setItems(transactions);
        if (adapter.getItemCount() < 1) {
            tv_no_transactions.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.GONE);
        } else {
            tv_no_transactions.setVisibility(View.GONE);
            llHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the batch choice and the date choice and goes back to the "all" option, then reloads
     * from the first page. With filterApplied true, the cleared filters are also sent to the
     * presenter before the load.
     */
    public void reloadTransactions(boolean filterApplied) {
        selectedIds.clear();
        selectedRadioId = radioZero.getId();
        if (filterApplied) presenter.updateFilters(null, null, presenter.getUserId(), selectedIds);

        // When "all" is already checked, the date fields are nulled by hand and then used.
        // Otherwise the radio is checked with its own listener removed, and null dates are passed
        // straight to the load.
        if (radioZero.isChecked()) {
            startDate = null;
            endDate = null;
            loadTransactions(startDate, endDate, true);
        } else {
            radioZero.setOnCheckedChangeListener(null);
            radioZero.setChecked(true);
            loadTransactions(null, null, true);
        }

        // Turns the host's loading state off, then empties and redraws the adapter so no stale
        // rows stay while the new page loads.
        listener.setLoading(false);
        refreshAdapter();
    }

    @Override
    public void setLoading(boolean loading) {
        listener.setLoading(loading);
    }

    public void refreshAdapter() {
        adapter.resetItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showTransactionDetails(FeeTransaction transaction) {
        if (detailsDialog != null) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("transactionId", transaction.getId());
            properties.put("transactionName", transaction.getTransactionName());
            properties.put("tabName", "UNPAID");
            DrawerOpenTracker.INSTANCE.trackTransactionDetails(requireContext(), properties);

           // Only bindTransactionDetails can throw ParseException, when the due date does not
           // match the GMT pattern; the trace is printed and the sheet is still shown.
           try {
               if (!isStudentParent) {
                   bindTransactionDetails(transaction);
               } else {
                   bindInstalmentDetails(transaction);
               }
           } catch (ParseException e) {
               e.printStackTrace();
           }
            detailsDialog.show();
        }
    }

    public void dismissDetailsDialog() {
        if (detailsDialog != null) detailsDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (UnpaidActionListener) context;
        } catch (ClassCastException e) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unpaid_upcoming, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Binds the Butter Knife views, injects the presenter and then attaches this view to it.
     * Injection must come first, because presenter is null until inject runs.
     */
    public final void bindViews(View view) {
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.attachView(this);
        setupViews((ViewGroup) view);
    }

    @Override
    public void onBatchesLoaded(List<BatchList> batches) {
        batchAdapter.setBatches(batches);
        tvViewMoreLess.setVisibility(batches.size() > 5 ? VISIBLE : GONE);
        tvViewMoreLess.setText(R.string.view_more);
    }

    /**
     * Returns the rows the user has ticked in the list; openPayFees adds the tapped row to these.
     */
    public ArrayList<FeeTransaction> getSelectedTransactions() {
        return adapter.getSelectedItems();
    }

    /**
     * Builds the filter sheet once and wires every control in it. Date radio choices only set
     * startDate and endDate; nothing loads until Apply, or until a custom range is picked.
     */
    public final void setupFilterDialog() {
        filterDialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_payment_filters, null);
        TextView heading = view.findViewById(R.id.tv_heading);
        TextView count = view.findViewById(R.id.tv_batches_count);
        TextView apply = view.findViewById(R.id.btn_apply_payment_filter);
        TextView selectAll = view.findViewById(R.id.tv_select_all);
        TextView clearAll = view.findViewById(R.id.tv_clear_all);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        LinearLayout llBatchesFilter = view.findViewById(R.id.ll_batches_filter);

        // The batch section is hidden when the presenter reports the batch filter flag or a
        // student user; otherwise it is shown.
        if (presenter.isBatchFilterEnabled() || presenter.isStudentUser())
            llBatchesFilter.setVisibility(GONE);
        else
            llBatchesFilter.setVisibility(VISIBLE);

        selectAll.setOnClickListener(view1 -> toggleSelectAll(selectAll, view1));

        clearAll.setOnClickListener(view1 -> clearFilters(radioGroup, view1));

        // Keeps allSelected and the select-all label in step with what the batch adapter reports,
        // and updates the count text each time the selection changes.
        batchAdapter.setSelectionListener(new BatchFilterAdapter.SelectionListener() {
            @Override
            public void onAllSelectionChanged(boolean isAllSelected) {
                allSelected = isAllSelected;
                if (isAllSelected) {
                    selectAll.setText(R.string.deselect_all_caps);
                } else {
                    selectAll.setText(R.string.select_all_caps);
                }
            }

            @Override
            public void onCountChanged(int selectedCount) {
                count.setText(DateUtils2.getSelectedCountText(requireContext(), selectedCount));
            }
        });

        // Nested scrolling is turned off, so the batch list scrolls with the sheet rather than on
        // its own.
        rvBatches = view.findViewById(R.id.rv_batches);
        rvBatches.setNestedScrollingEnabled(false);
        rvBatches.setAdapter(batchAdapter);

        tvViewMoreLess = view.findViewById(R.id.tv_view_more_less);
        tvViewMoreLess.setOnClickListener(view1 -> toggleViewMore(view1));

        radioZero = view.findViewById(R.id.radio_btn_zero);
        RadioButton radioOne = view.findViewById(R.id.radio_btn_one);
        RadioButton radioTwo = view.findViewById(R.id.radio_btn_two);
        RadioButton radioThree = view.findViewById(R.id.radio_btn_three);

        heading.setText(R.string.filter);
        radioZero.setText(R.string.all);
        radioOne.setText(R.string.last_7_days);
        radioTwo.setText(R.string.last_14_days);
        radioThree.setText(R.string.custom_date);

        // Checking a radio computes the matching date range at once; see onDateFilterChanged.
        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> onDateFilterChanged(radioGroup1, i));

        // A click on the custom radio opens the start and end date pickers; the group listener
        // only closes the sheet for that choice.
        radioThree.setOnClickListener(this::onCustomDateClicked);

        // Each time the sheet opens, it is reset to the last applied filter, so unapplied changes
        // from an earlier opening are lost.
        filterDialog.setOnShowListener(dialogInterface -> onFilterDialogShown(selectAll, radioGroup, count, dialogInterface));

        ivClose.setOnClickListener(this::dismissFilterDialog);

        apply.setOnClickListener(view1 -> applyFilters(radioGroup, view1));

        filterDialog.setContentView(view);
    }

    /**
     * Sets up the search box: a hint that shows while it is collapsed, and a debounced query that
     * reloads the list through the presenter.
     */
    public final void setupSearch() {
        search_view.findViewById(androidx.appcompat.R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        // The hint text names course only, or course or name, depending on what the presenter
        // supports.
        if (presenter.isSearchByName()) {
            tv_search.setText(R.string.search_by_course_or_name);
        } else {
            tv_search.setText(R.string.search_by_course);
        }

        search_view.setOnSearchClickListener(this::hideSearchHint);

        search_view.setOnCloseListener(this::showSearchHint);

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling, since searching
                // already happens while typing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                // An empty query cancels any pending search. It clears the presenter's query and
                // reloads only when the view has a width, which is 0 before layout.
                if (TextUtils.isEmpty(query)) {
                    searchTimer.cancel();
                    if (search_view.getWidth() > 0) {
                        presenter.setSearchQuery(null);
                        reloadTransactions(false);
                    }
                } else {
                    // Debounce typing: search only after 500 ms without a new query
                    searchTimer.cancel();
                    searchTimer = new Timer();
                    searchTimer.schedule(new java.util.TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's background thread, so the search is
                            // posted to the handler to run on the thread that created the
                            // fragment.
                            handler.post(() -> searchFor(query));
                        }
                    }, 500);
                }

                return true;
            }

            // Sets the query on the presenter and reloads from page one, keeping the presenter's
            // filters but clearing the local batch and date choice.
            private void searchFor(String query) {
                presenter.setSearchQuery(query);
                reloadTransactions(false);
            }
        });
    }

    /**
     * Returning false lets SearchView do its default close, which clears the query and collapses
     * the view.
     */
    private boolean showSearchHint() {
        tv_search.setVisibility(View.VISIBLE);
        return false;
    }

    private void hideSearchHint(View view) {
        tv_search.setVisibility(View.GONE);
    }

    @Override
    public void showLoader() {
        // Turns the spinner on only when it is not already refreshing.
        if (!swipe_refresh_layout.isRefreshing())
            swipe_refresh_layout.setRefreshing(true);
    }

    @Override
    public void showSummary(UnpaidSummaryModel unpaidSummaryModel) {
        // The amount is cast to int before formatting, so any fraction is dropped: 1234.75 shows
        // as 1234 in the app's number format.
        NumberFormat nf = CrashLogger.getNumberFormat();
        int totalAmount = (int) unpaidSummaryModel.getUnpaidSummary().getAmount();
        tv_total_amount.setText(nf.format(totalAmount));
    }

    @Override
    public void resetFilters() {
        presenter.updateFilters(null, null, presenter.getUserId(), selectedIds);
        radioZero.setChecked(true);
        refreshSummary(true);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        listener = null;
        if (searchTimer != null) searchTimer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Builds the details sheet and keeps its views in fields that both bind methods fill; it must
     * run before showTransactionDetails binds anything.
     */
    public final void setupDetailsDialog() {
        detailsDialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_unpaid_upcoming_details, null);
        tvName = view.findViewById(R.id.tv_name);
        llEdit = view.findViewById(R.id.ll_edit);
        tvInstallment = view.findViewById(R.id.tv_installment);
        tvDate = view.findViewById(R.id.tv_date);
        tvAmount = view.findViewById(R.id.tv_amount);
        tvDueDate = view.findViewById(R.id.tv_due_date);
        tvNotes = view.findViewById(R.id.tv_notes);
        tvRecordPayment = view.findViewById(R.id.tv_record_payment);
        tvSendReminder = view.findViewById(R.id.tv_send_reminder);
        tvPayFees = view.findViewById(R.id.tv_pay_fees);
        llPayFeesWithEzCred = view.findViewById(R.id.ll_pay_fees_with_ez_cred);
        detailsDialog.setContentView(view);
    }

    /**
     * The label and the flag change at once. The change to the adapter's selection is posted to
     * the main looper and runs after this click has been handled.
     */
    private void toggleSelectAll(TextView selectAll, View view) {
        if (allSelected) {
            new Handler().post(this::deselectAllBatches);
            selectAll.setText(R.string.select_all_caps);
            allSelected = false;
        } else {
            new Handler().post(this::selectAllBatches);
            selectAll.setText(R.string.deselect_all_caps);
            allSelected = true;
        }
    }

    private void deselectAllBatches() {
        batchAdapter.deselectAll();
    }

    private void selectAllBatches() {
        batchAdapter.selectAll();
    }

    /**
     * Decides the direction by comparing the current label with the "view more" string, then has
     * the batch adapter refresh.
     */
    private void toggleViewMore(View view) {
        if (tvViewMoreLess.getText().toString().equals(getString(R.string.view_more))) {
            tvViewMoreLess.setText(R.string.view_less);
        } else {
            tvViewMoreLess.setText(R.string.view_more);
        }
        batchAdapter.refresh();
    }

    /**
     * Stops the swipe spinner right away and reloads with all filters cleared, including those
     * held by the presenter.
     */
    private void onSwipeRefresh() {
        swipe_refresh_layout.setRefreshing(false);
        reloadTransactions(true);
    }

    private void onDateFilterChanged(RadioGroup radioGroup, int itemId) {
        // Only works out the range: for 7 or 14 days, start is now minus that many days and end is
        // now, both formatted with dateFormat. The fields are used by Apply.
        switch (itemId) {
            case R.id.radio_btn_zero:
                startDate = null;
                endDate = null;
                break;
            case R.id.radio_btn_one:
                startCalendar.setTimeInMillis(System.currentTimeMillis());
                startCalendar.add(Calendar.DAY_OF_YEAR, -7);
                endCalendar.setTimeInMillis(System.currentTimeMillis());
                startDate = dateFormat.format(startCalendar.getTime());
                endDate = dateFormat.format(endCalendar.getTime());
                break;
            case R.id.radio_btn_two:
                startCalendar.setTimeInMillis(System.currentTimeMillis());
                startCalendar.add(Calendar.DAY_OF_YEAR, -14);
                endCalendar.setTimeInMillis(System.currentTimeMillis());
                startDate = dateFormat.format(startCalendar.getTime());
                endDate = dateFormat.format(endCalendar.getTime());
                break;

            // Custom date only closes the sheet; the pickers are opened by radioThree's click
            // listener.
            case R.id.radio_btn_three:
                filterDialog.dismiss();
                break;
        }
    }

    /**
     * Saves the batch ids ticked so far before closing, because the custom range loads at once and
     * the sheet rebuilds its selection from selectedIds. The button id is passed along so it
     * becomes selectedRadioId.
     */
    private void onCustomDateClicked(View view1) {
        selectedIds.clear();
        selectedIds.addAll(batchAdapter.getSelectedIds());
        showStartDatePicker(view1.getId());
        filterDialog.dismiss();
    }

    private void onFilterDialogShown(TextView selectAll, RadioGroup radioGroup, TextView count, DialogInterface dialogInterface) {
        if (allSelected) {
            selectAll.setText(R.string.deselect_all_caps);
        } else {
            selectAll.setText(R.string.select_all_caps);
        }
        // Drops unapplied ticks by clearing the adapter and putting back the applied ids; it
        // redraws only when the adapter reports a change.
        batchAdapter.clearSelection();
        batchAdapter.setSelectedIds(selectedIds);
        if (batchAdapter.hasChanges()) {
            batchAdapter.refresh();
        }
        // A failure to check the saved radio is logged, not thrown, so the sheet still opens.
        try {
            radioGroup.check(selectedRadioId);
        } catch (Exception e) {
            CrashLogger.logException(e);
        }
        tvViewMoreLess.setText(R.string.view_more);
        count.setText(DateUtils2.getSelectedCountText(requireContext(), selectedIds.size()));
    }

    /**
     * Makes the sheet's current state the applied filter: the checked radio, the ticked batches
     * and the dates worked out by onDateFilterChanged. It then reloads from page one.
     */
    private void applyFilters(RadioGroup radioGroup, View view1) {
        selectedRadioId = radioGroup.getCheckedRadioButtonId();
        selectedIds.clear();
        selectedIds.addAll(batchAdapter.getSelectedIds());
        loadTransactions(startDate, endDate, true);
        filterDialog.dismiss();
    }

    private void dismissFilterDialog(View view) {
        filterDialog.dismiss();
    }

    /**
     * Resets only the sheet's controls: it clears the ticks and checks "all". The applied filter
     * and the list stay the same until Apply.
     */
    private void clearFilters(RadioGroup radioGroup, View view1) {
        batchAdapter.clearSelection();
        selectedRadioId = radioZero.getId();
        try {
            radioGroup.check(selectedRadioId);
        } catch (Exception e) {
            CrashLogger.logException(e);
        }
    }

    // Loads the next page once the list has been scrolled to its bottom
    private void loadMoreOnScroll() {
        // Distance from the bottom of the viewport to the bottom of the list. With a list bottom
        // of 2000, a view height of 800 and scrollY of 1200, it is 0, so the next page loads.
        int bottom = nestedScrollView.findViewById(R.id.recycler_unpaid).getBottom() -
                (nestedScrollView.getHeight() + nestedScrollView.getScrollY());
        // The presenter's isLoading and hasMoreData checks stop duplicate requests while a page is
        // in flight, and stop requests after the last page.
        if (bottom == 0 && !presenter.isLoading() && presenter.hasMoreData()) {
            loadTransactions(startDate, endDate, false);
        }
    }

    public final void loadTransactions(String startDate, String endDate, boolean reset) {
        // With reset, paging restarts and the visible rows are cleared before the fetch. Without
        // it, the fetch adds the next page to the current rows.
        if (reset) {
            presenter.resetPagination();
            adapter.clearItems();
        }
        // The given dates are used, not the fields, so callers can load with null dates even when
        // the fields hold a range.
        presenter.updateFilters(startDate, endDate, presenter.getUserId(), selectedIds);
        presenter.fetchTransactions(startDate, endDate, presenter.getUserId(), selectedIds);
    }

    /**
     * Opens the start date picker on today, allowing dates from the epoch up to now; picking a
     * date chains to the end date picker with the same radio id.
     */
    public final void showStartDatePicker(int itemId) {
        DatePickerDialogFragment startDatePickerDialogFragment = new DatePickerDialogFragment();
        startDatePickerDialogFragment.setTitle(getString(R.string.start_date));
        startDatePickerDialogFragment.setDate(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        startDatePickerDialogFragment.setMinDate(0);
        startDatePickerDialogFragment.setMaxDate(System.currentTimeMillis());
        startDatePickerDialogFragment.setOnDateSetListener((year, month, date) -> onStartDateSet(itemId, year, month, date));
        startDatePickerDialogFragment.show(getFragmentManager(), DatePickerDialogFragment.TAG);
    }

    /**
     * The end picker has the same bounds and default as the start picker. Both use the same
     * fragment tag.
     */
    public final void showEndDatePicker(int itemId) {
        DatePickerDialogFragment endDatePickerDialogFragment = new DatePickerDialogFragment();
        endDatePickerDialogFragment.setTitle(getString(R.string.end_date));
        endDatePickerDialogFragment.setDate(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        endDatePickerDialogFragment.setMinDate(0);
        endDatePickerDialogFragment.setMaxDate(System.currentTimeMillis());
        endDatePickerDialogFragment.setOnDateSetListener((year, month, day) -> onEndDateSet(itemId, year, month, day));
        endDatePickerDialogFragment.show(getFragmentManager(), DatePickerDialogFragment.TAG);
    }

    /**
     * Only year, month and day are changed; startCalendar keeps the time of day it already held.
     */
    private void onStartDateSet(int itemId, int year, int month, int dayOfMonth) {
        startCalendar.set(Calendar.YEAR, year);
        startCalendar.set(Calendar.MONTH, month);
        startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        showEndDatePicker(itemId);
    }

    /**
     * Once the end date is set, both dates are formatted, the custom radio is recorded as applied,
     * and the list reloads from page one. Nothing requires the end date to be after the start
     * date.
     */
    private void onEndDateSet(int itemId, int year, int month, int dayOfMonth) {
        endCalendar.set(Calendar.YEAR, year);
        endCalendar.set(Calendar.MONTH, month);
        endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        startDate = dateFormat.format(startCalendar.getTime());
        endDate = dateFormat.format(endCalendar.getTime());
        selectedRadioId = itemId;
        loadTransactions(startDate, endDate, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 13222 comes from the installments screen and reloads the list and the outstanding
        // total. 4521 comes from record payment and 776 from pay fee; both ask the host to reload
        // all fee data. That path needs the host to be a PaymentsActivity.
        if (requestCode == 13222) {
            if (resultCode == Activity.RESULT_OK) {
                refreshSummary(true);
                reloadTransactions(true);
            }
        } else if (requestCode == 4521) {
            if (resultCode == Activity.RESULT_OK) {
                ((PaymentsActivity)getActivity()).reloadFeeData();
            }
        } else if (requestCode == 776) {
            if (resultCode == Activity.RESULT_OK) {
                ((PaymentsActivity)getActivity()).reloadFeeData();
            }
        }
    }

    @OnClick(R.id.tv_filter)
    public void onFilterClicked() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("tabName", "UNPAID");
        DrawerOpenTracker.INSTANCE.trackFilterOpened(requireContext(), properties);
        if (filterDialog != null) {
            filterDialog.show();
        }
    }

    @OnClick(R.id.layout_search)
    public void onSearchClicked() {
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    /**
     * Sends only the fee record id, taken from the transaction's userFeeId, to the installments
     * screen. Request code 13222 makes onActivityResult reload the list and summary on success.
     */
    private void openInstallments(FeeTransaction transaction, View view) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("transactionId", transaction.getId());
        properties.put("transactionName", transaction.getTransactionName());
        properties.put("tabName", "UNPAID");
        DrawerOpenTracker.INSTANCE.trackOpenInstallments(requireContext(), properties);
        FeeRecord feeRecord = new FeeRecord();
        feeRecord.setId(transaction.getUserFeeId());

        Intent intent = new Intent(getActivity(), PaymentsInstallmentsActivity.class);
        intent.putExtra("param_fee_record", feeRecord);
        startActivityForResult(intent, 13222);
        detailsDialog.dismiss();
    }

    /**
     * Record payment is open only for active instalments; otherwise a message is shown. The
     * details sheet closes in both cases.
     */
    private void openRecordPayment(FeeTransaction transaction, View view) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("transactionId", transaction.getId());
        properties.put("transactionName", transaction.getTransactionName());
        properties.put("tabName", "UNPAID");
        DrawerOpenTracker.INSTANCE.trackRecordPayment(requireContext(), properties);
        if (transaction.getIsActive() == AppConstants.STATUS.YES.getValue()) {
            Intent intent = new Intent(getActivity(), RecordPaymentActivity.class);
            intent.putExtra("param_fee_transaction", transaction);
            startActivityForResult(intent, 4521);
        } else {
            showMessageRes(R.string.make_instalment_active);
        }
        detailsDialog.dismiss();
    }

    /**
     * Asks the presenter to send a reminder for the fee record and the instalment, under the
     * current user, but only for active instalments.
     */
    private void sendReminder(FeeTransaction transaction, View view) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("transactionId", transaction.getId());
        properties.put("transactionName", transaction.getTransactionName());
        properties.put("tabName", "UNPAID");
        DrawerOpenTracker.INSTANCE.trackSendReminder(requireContext(), properties);
        if (transaction.getIsActive() == AppConstants.STATUS.YES.getValue()) {
            presenter.sendReminder(transaction.getUserFeeId(), transaction.getId(), presenter.getUserId());
        } else {
            showMessageRes(R.string.make_instalment_active);
        }
        detailsDialog.dismiss();
    }

    private void openPayFees(FeeTransaction transaction, View view) {
        if (transaction.getIsActive() == AppConstants.STATUS.YES.getValue()) {
            // Analytics failures are logged and swallowed, so they never stop the payment screen
            // from opening.
            try {
                HashMap<String, String> properties = new HashMap<>();
                properties.put("recordName", transaction.getTransactionName());
                properties.put("id", String.valueOf(transaction.getId()));
                properties.put("amount", String.valueOf(transaction.getDiscountedAmount()));
                properties.put("dueDate", String.valueOf(transaction.getDueDate()));
                properties.put("ezEMIActive", String.valueOf(transaction.getEzEMIActive()));
                EventTracker.INSTANCE.trackPayFees(requireContext(), properties);
            } catch (Exception e) {
                CrashLogger.logException(e);
            }
            Intent intent = new Intent(getActivity(), PayFeeActivity.class);
            // The ticked rows are paid together with the one tapped.
            ArrayList<FeeTransaction> feeTransactions = getSelectedTransactions();
            // The contains check stops the tapped row from being sent twice when it is also
            // ticked.
            if (!feeTransactions.contains(transaction)) feeTransactions.add(transaction);
            intent.putParcelableArrayListExtra("PARAM_TRANSACTIONS", feeTransactions);
            startActivityForResult(intent, 776);
        } else {
            showMessageRes(R.string.you_can_pay_fees_active_instalments_only);
        }
        detailsDialog.dismiss();
    }

    /**
     * Fills the sheet for a student or parent. It hides the date, edit, record and reminder
     * controls and shows pay fees. The amount includes tax at the transaction's own tax value.
     */
    public final void bindInstalmentDetails(FeeTransaction transaction) {
        tvName.setText(transaction.getTransactionName());
        tvInstallment.setText(String.format(Locale.ENGLISH, getString(R.string.installment_number), transaction.getInstalmentNumber()));
        tvDate.setVisibility(GONE);
        double amount = DateUtils2.getAmountWithTax(
                transaction.getDiscountedAmount(),
                transaction.getTaxType(),
                transaction.getTaxValue());
        tvAmount.setText(String.format(Locale.ENGLISH, getString(R.string.s_2f), getString(R.string.rupee_symbol), amount));
        // The due date is parsed with the GMT pattern and shown as day/month/year.
        tvDueDate.setText(DateUtils2.formatDate(transaction.getDueDate(), getString(R.string.date_format_Z_gmt), getString(R.string.date_format_day_month_year_slash)));
        if (!TextUtils.isEmpty(transaction.getRemarks())) {
            tvNotes.setVisibility(VISIBLE);
            tvNotes.setText(String.format(Locale.ENGLISH, "%s%s", getString(R.string.notes_with_colon), transaction.getRemarks()));
        } else {
            tvNotes.setVisibility(GONE);
        }
        llEdit.setVisibility(GONE);
        tvRecordPayment.setVisibility(GONE);
        tvSendReminder.setVisibility(GONE);
        tvPayFees.setVisibility(VISIBLE);
        tvPayFees.setText(R.string.pay_fees);
        // An EMI-enabled instalment relabels the main button to full fees and shows an extra row.
        // Tapping that row closes the sheet and hands the id to the host through onPayInstallment.
        if (transaction.getEzEMIActive() == AppConstants.STATUS.YES.getValue()) {
            tvPayFees.setText(R.string.pay_full_fees);
            llPayFeesWithEzCred.setVisibility(VISIBLE);
            llPayFeesWithEzCred.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailsDialog.dismiss();
                    if (transaction.getIsActive() == AppConstants.STATUS.YES.getValue()) {
                        try {
                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("recordName", transaction.getTransactionName());
                            properties.put("id", String.valueOf(transaction.getId()));
                            properties.put("amount", String.valueOf(transaction.getDiscountedAmount()));
                            properties.put("dueDate", String.valueOf(transaction.getDueDate()));
                            EventTracker.INSTANCE.trackPayFullFees(requireContext(), properties);
                        } catch (Exception e) {
                            CrashLogger.logException(e);
                        }
                        listener.onPayInstallment(transaction.getId());
                    } else {
                        showMessageRes(R.string.you_can_pay_fees_active_instalments_only);
                    }
                }
            });
        } else {
            llPayFeesWithEzCred.setVisibility(GONE);
        }
        // Listeners are set again on every bind, so each click acts on the transaction shown now.
        tvPayFees.setOnClickListener(view -> openPayFees(transaction, view));
    }

    @Override
    public void hideLoader() {
        // Turns the spinner off only when it is refreshing.
        if (swipe_refresh_layout.isRefreshing()) {
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    @SuppressLint("StringFormatMatches")
    public final void bindTransactionDetails(FeeTransaction transaction) throws ParseException {
        tvName.setText(transaction.getStudent().getName());
        tvInstallment.setText(getString(R.string.installment_name_number, transaction.getTransactionName(), transaction.getInstalmentNumber()));
        // Shows how far the due date is from now, at a resolution of one day (24*60*60*1000 =
        // 86,400,000 ms). A due date that fails to parse throws ParseException to the caller.
        tvDate.setText(DateUtils.getRelativeTimeSpanString(gmtDateFormat.parse(transaction.getDueDate()).getTime(), System.currentTimeMillis(), 24 * 60 * 60 * 1000));
        double amount = DateUtils2.getAmountWithTax(
                transaction.getDiscountedAmount(),
                transaction.getTaxType(),
                presenter.getTaxRate());
        tvAmount.setText(String.format(Locale.ENGLISH, "%s%.2f", getString(R.string.rupee_symbol), amount));
        tvDueDate.setText(DateUtils2.formatDate(transaction.getDueDate(), getString(R.string.date_format_Z_gmt), getString(R.string.date_format_day_month_year_slash)));
        if (!TextUtils.isEmpty(transaction.getRemarks())) {
            tvNotes.setVisibility(VISIBLE);
            tvNotes.setText(String.format(Locale.ENGLISH, "%s%s", getString(R.string.notes_with_colon), transaction.getRemarks()));
        } else {
            tvNotes.setVisibility(GONE);
        }
        llEdit.setOnClickListener(view -> openInstallments(transaction, view));
        tvRecordPayment.setOnClickListener(view -> openRecordPayment(transaction, view));
        tvSendReminder.setOnClickListener(view -> sendReminder(transaction, view));
        tvPayFees.setVisibility(GONE);
    }

    /**
     * Host callbacks, set in onAttach and cleared in onDestroy.
     */
    public UnpaidActionListener listener;
    public BottomSheetDialog filterDialog, detailsDialog;
    public BatchFilterAdapter batchAdapter;
    public UnpaidUpcomingAdapter adapter;

    /**
     * dateFormat writes filter dates and gmtDateFormat reads due dates; both are built in
     * onViewReady.
     */
    public SimpleDateFormat gmtDateFormat, dateFormat;
    public Calendar startCalendar, endCalendar;
    /**
     * The date range from the radio or custom choice, in dateFormat; null means no bound in that
     * direction.
     */
    public String startDate = null, endDate = null;

    public Timer searchTimer;
    /**
     * Created with the fragment; it moves debounced searches back from the Timer thread, and
     * onDestroy empties it.
     */
    public final android.os.Handler handler = new android.os.Handler();

    /**
     * Injected in bindViews; null before then.
     */
    @Inject
    public UnpaidPresenter<UnpaidView> presenter;

    /**
     * Batch ids of the applied filter. The filter sheet restores its ticks from this set each time
     * it opens.
     */
    public HashSet<Integer> selectedIds = new HashSet<>();
    /**
     * Mirrors whether the batch adapter has everything selected, and picks the select-all label.
     */
    public boolean allSelected = false;

    /**
     * Id of the applied date radio; the filter sheet checks it again each time it opens.
     */
    public int selectedRadioId;
    public boolean isStudentParent;

    /**
     * Views inside the two bottom sheets, found by id in setupFilterDialog and setupDetailsDialog
     * rather than bound by Butter Knife.
     */
    public TextView tvViewMoreLess, tvName, tvInstallment, tvDate, tvAmount, tvDueDate, tvNotes, tvRecordPayment, tvSendReminder, tvPayFees;
    public View llEdit;
    public LinearLayout llPayFeesWithEzCred;
    public RecyclerView rvBatches;
    public RadioButton radioZero;

    // Butter Knife
    @BindView(R.id.tv_total_amount)
    public TextView tv_total_amount;
    @BindView(R.id.tv_total_label)
    public TextView tv_total_label;

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.layout_search)
    public LinearLayout layout_search;
    @BindView(R.id.ll_header)
    public View llHeader;
    @BindView(R.id.recycler_unpaid)
    public RecyclerView recyclerUnpaid;
    @BindView(R.id.search_view)
    public SearchView search_view;
    @BindView(R.id.tv_search)
    public TextView tv_search;
    @BindView(R.id.tv_filter)
    public TextView tv_filter;
    @BindView(R.id.tv_no_transactions)
    public TextView tv_no_transactions;
    @BindView(R.id.search_layout)
    public View searchLayout;
    @BindView(R.id.nested_scroll_view)
    public NestedScrollView nestedScrollView;


    /**
     * Contract the host activity must meet, checked in onAttach. onRefreshRequested is called once
     * from onViewReady; setLoading is passed through from the presenter and from
     * reloadTransactions.
     */
    public interface UnpaidActionListener {

        public void onPayInstallment(int transactionId);

        public void onRefreshRequested();

        public void setLoading(boolean b);

    }

    /**
     * Stores the role flag under the key that onViewReady reads, so the fragment must be created
     * here.
     */
    public static UnpaidFragment newInstance(boolean isStudentParent) {
        Bundle args = new Bundle();
        args.putBoolean("param_is_student_parent", isStudentParent);
        UnpaidFragment fragment = new UnpaidFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
