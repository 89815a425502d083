/*
 * Shows the paid fee instalments with their totals and turns user actions into presenter calls.
 * onCreateView binds the views and attaches the presenter, and onViewReady builds the list, search
 * box and filter sheet, then makes the first load. Every reload goes through reloadTransactions,
 * which resets the presenter's paging, empties the adapter and asks for the first page and the
 * totals; scrolling to the end asks for further pages. The search query and date range live in the
 * presenter, and the fragment only remembers which filter radio was last applied. Results come
 * back through the PaidView callbacks.
 */
package co.valmera.app.ui.tutor.feemanagement.paid;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

import butterknife.ButterKnife;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.PaidSummaryModel;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.tutor.feemanagement.UnpaidUpcomingAdapter;
import co.valmera.app.utils.CrashLogger;
import co.valmera.vs.R;

/**
 * Tab listing the fee instalments already paid, newest receipt first, with the totals received
 * (in all, in cash and by card). It can be searched and filtered by receipt date (all, the last
 * 7 or 14 days); pulling down or scrolling to the end loads from the start or the next page.
 */
public class PaidFragment extends BaseFragment implements PaidView {

    /**
     * Views of fragment_paid. Most methods here use them without a null check; the exceptions are
     * nestedScrollView in loadMoreOnScroll and swipe_refresh_layout in hideLoader.
     */
    public TextView tv_total_amount;
    public TextView tv_cash_amount;
    public TextView tv_card_amount;
    public TextView tv_no_transactions;
    public RecyclerView recyclerPaid;
    public NestedScrollView nestedScrollView;
    public SwipeRefreshLayout swipe_refresh_layout;
    public LinearLayout layout_search;
    public SearchView search_view;
    public TextView tv_search;
    public View searchLayout;
    public View llHeader;
    public TextView tv_filter;

    @Inject
    public PaidPresenter<PaidView> presenter;

    public UnpaidUpcomingAdapter adapter;
    public BottomSheetDialog filterDialog;
    /**
     * The filter radio last applied, starting at All. The sheet re-checks it each time it opens,
     * so a choice closed without Apply is dropped.
     */
    private int selectedRadioId = R.id.radio_btn_zero;

    /**
     * The flag is stored in the arguments and read back in onViewReady; a fragment without
     * arguments treats it as false.
     */
    public static PaidFragment newInstance(boolean isStudentParent) {
        Bundle args = new Bundle();
        args.putBoolean("param_is_student_parent", isStudentParent);
        PaidFragment fragment = new PaidFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paid, container, false);
        // The views are bound, then the presenter is injected, then attached. The presenter must
        // exist before onAttach, and must be attached before any fetch, since fetchTransactions
        // calls getView() without checking.
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        setupViews((ViewGroup) view);
        return view;
    }

    @Override
    public void onViewReady(View view) {
        boolean isStudentParent = getArguments() != null && getArguments().getBoolean("param_is_student_parent");
        // The adapter starts empty and is reused for the fragment's life; each reload clears it
        // rather than replacing it.
        adapter = new UnpaidUpcomingAdapter(getContext(), new ArrayList<>(), null, false, isStudentParent, null);
        recyclerPaid.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerPaid.setAdapter(adapter);
        // With nested scrolling off, the list scrolls only as part of the outer NestedScrollView,
        // so the end of the list is detected below from that view's scroll position.
        ViewCompat.setNestedScrollingEnabled(recyclerPaid, false);
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(this::loadMoreOnScroll);
        swipe_refresh_layout.setOnRefreshListener(this::reloadTransactions);
        // Tutors search by course or name, everyone else by course only.
        tv_search.setText(presenter.isSearchByName() ? R.string.search_by_course_or_name : R.string.search_by_course);
        setupSearch();
        setupFilterDialog();
        reloadTransactions();
    }

    /** The list and totals from the first page, under the current filters. */
    public void reloadTransactions() {
        // The reset must come first: it cancels a page still in flight and clears the loading
        // flag. Otherwise fetchTransactions could return at once, and the stale page could land in
        // the emptied list.
        presenter.resetPagination();
        adapter.clearItems();
        presenter.fetchTransactions();
        // The totals use the same date range as the list, but not the search query.
        presenter.fetchSummary();
    }

    private void loadMoreOnScroll() {
        if (nestedScrollView == null) return;
        // Distance from the visible bottom of the scroll view to the bottom of the list. For
        // example, with the list ending at 2400 px, a 1000 px tall view scrolled by 1400 gives 0
        // and loads, while a scroll of 1300 gives 100 and waits.
        int bottom = recyclerPaid.getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY());
        // Scroll events keep firing while the view sits at the end, so the loading and has-more
        // checks stop duplicate and pointless requests.
        if (bottom <= 0 && !presenter.isLoading() && presenter.hasMoreData()) {
            presenter.fetchTransactions();
        }
    }

    private void setupSearch() {
        // The hint label is hidden while the search box is open and shown again when it closes;
        // returning false lets the SearchView collapse as usual.
        search_view.setOnSearchClickListener(v -> tv_search.setVisibility(View.GONE));
        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);
            return false;
        });
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting restarts the list from page one with the trimmed query.
                presenter.setSearchQuery(query);
                reloadTransactions();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Clearing the query lists everything again; typing searches on submit.
                if (TextUtils.isEmpty(query)) {
                    presenter.setSearchQuery(null);
                    reloadTransactions();
                }
                return true;
            }
        });
    }

    private void setupFilterDialog() {
        filterDialog = new BottomSheetDialog(requireContext());
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_payment_filters, null);
        ((TextView) view.findViewById(R.id.tv_heading)).setText(R.string.filter);
        // The shared filter sheet is reduced to a date choice, with the batch section and the
        // fourth option hidden.
        view.findViewById(R.id.ll_batches_filter).setVisibility(View.GONE);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        ((RadioButton) view.findViewById(R.id.radio_btn_zero)).setText(R.string.all);
        ((RadioButton) view.findViewById(R.id.radio_btn_one)).setText(R.string.last_7_days);
        ((RadioButton) view.findViewById(R.id.radio_btn_two)).setText(R.string.last_14_days);
        view.findViewById(R.id.radio_btn_three).setVisibility(View.GONE);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> filterDialog.dismiss());
        // Clear all only checks All in the sheet; nothing changes until Apply.
        view.findViewById(R.id.tv_clear_all).setOnClickListener(v -> radioGroup.check(R.id.radio_btn_zero));
        filterDialog.setOnShowListener(dialog -> radioGroup.check(selectedRadioId));
        view.findViewById(R.id.btn_apply_payment_filter).setOnClickListener(v -> {
            applyDateFilter(radioGroup.getCheckedRadioButtonId());
            filterDialog.dismiss();
        });
        filterDialog.setContentView(view);
    }

    private void applyDateFilter(int radioId) {
        selectedRadioId = radioId;
        // Any other id, such as -1 when nothing is checked, counts as All.
        int days = radioId == R.id.radio_btn_one ? 7 : radioId == R.id.radio_btn_two ? 14 : 0;
        if (days == 0) {
            presenter.setDateRange(null, null);
        } else {
            // The range runs from the same time of day the chosen number of days ago up to now,
            // both formatted with the date_format pattern. For example, if today is day 100 of the
            // year, Last 7 days sends day 93 to day 100.
            SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_format), Locale.ENGLISH);
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_YEAR, -days);
            presenter.setDateRange(format.format(start.getTime()), format.format(Calendar.getInstance().getTime()));
        }
        reloadTransactions();
    }

    public void onSearchClicked() {
        // Expands the search box only when it is collapsed, hiding the hint label just as the
        // search click listener does.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    public void onFilterClicked() {
        // The sheet exists only once onViewReady has run.
        if (filterDialog != null) filterDialog.show();
    }

    @Override
    public void onTransactionsLoaded(ArrayList<FeeTransaction> transactions) {
        adapter.setItems(transactions);
        // Emptiness is judged on the adapter's whole list, so an empty later page keeps the list
        // and header in view.
        boolean empty = adapter.getItemCount() < 1;
        tv_no_transactions.setVisibility(empty ? View.VISIBLE : View.GONE);
        llHeader.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showSummary(PaidSummaryModel paidSummaryModel) {
        // Each of the three totals is formatted with the shared number format from CrashLogger.
        NumberFormat nf = CrashLogger.getNumberFormat();
        PaidSummaryModel.PaidSummary summary = paidSummaryModel.getPaidSummary();
        tv_total_amount.setText(nf.format(summary.getAmount()));
        tv_cash_amount.setText(nf.format(summary.getCash()));
        tv_card_amount.setText(nf.format(summary.getCard()));
    }

    @Override
    public void showLoader() {
        // A pull-to-refresh gesture has already started the spinner, so it is turned on only when
        // not already running.
        if (!swipe_refresh_layout.isRefreshing()) swipe_refresh_layout.setRefreshing(true);
    }

    @Override
    public void hideLoader() {
        // The null check covers a response arriving once the view fields have been cleared, since
        // the presenter stays attached until onDestroy.
        if (swipe_refresh_layout != null && swipe_refresh_layout.isRefreshing()) swipe_refresh_layout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        // Detaching makes the presenter drop later responses through its isViewAttached checks.
        if (presenter != null) presenter.onDetach();
        super.onDestroy();
    }
}
