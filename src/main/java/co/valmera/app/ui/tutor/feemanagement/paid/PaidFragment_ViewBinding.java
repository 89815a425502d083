/*
 * Wires the paid-fees screen's views into a PaidFragment and later releases them. The constructor
 * looks up each required view in the inflated layout, assigns it to the fragment's field, and
 * attaches click handlers for the search bar and the filter label. unbind reverses this: it clears
 * the fragment fields, detaches both click listeners and drops the target, so it can run only once
 * per binding.
 */
package co.valmera.app.ui.tutor.feemanagement.paid;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.vs.R;

public class PaidFragment_ViewBinding implements Unbinder {
    public PaidFragment target;
    /**
     * Kept only so unbind can remove the search click listener it set.
     */
    public View layoutSearchView;
    public View filterView;

    /**
     * A view ID that is missing from the layout or has the wrong type makes the matching lookup
     * throw, so the layout must contain every listed view.
     */
    public PaidFragment_ViewBinding(final PaidFragment target, View source) {
        this.target = target;
        target.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
        target.tv_cash_amount = Utils.findRequiredViewAsType(source, R.id.tv_cash_amount, "field 'tv_cash_amount'", TextView.class);
        target.tv_card_amount = Utils.findRequiredViewAsType(source, R.id.tv_card_amount, "field 'tv_card_amount'", TextView.class);
        target.tv_no_transactions = Utils.findRequiredViewAsType(source, R.id.tv_no_transactions, "field 'tv_no_transactions'", TextView.class);
        target.recyclerPaid = Utils.findRequiredViewAsType(source, R.id.rv_paid, "field 'recyclerPaid'", RecyclerView.class);
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
        target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        // This view is both stored in a field and given a click handler, so it is looked up once
        // and then cast.
        View view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
        target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
        this.layoutSearchView = view;
        // The debouncing listener ignores rapid repeated taps, so onSearchClicked is not started
        // twice by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchClicked();
            }
        });
        target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
        target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
        // searchLayout and llHeader are bound as plain View, so no cast is done.
        target.searchLayout = Utils.findRequiredView(source, R.id.search_layout, "field 'searchLayout'");
        target.llHeader = Utils.findRequiredView(source, R.id.ll_header, "field 'llHeader'");
        View view2 = Utils.findRequiredView(source, R.id.tv_filter, "field 'tv_filter' and method 'onFilterClicked'");
        target.tv_filter = Utils.castView(view2, R.id.tv_filter, "field 'tv_filter'", TextView.class);
        this.filterView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFilterClicked();
            }
        });
    }

    @Override
    public void unbind() {
        PaidFragment target = this.target;
        // A second unbind call finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so a failure in the steps below still leaves this binding
        // marked as cleared.
        this.target = null;
        target.tv_total_amount = null;
        target.tv_cash_amount = null;
        target.tv_card_amount = null;
        target.tv_no_transactions = null;
        target.recyclerPaid = null;
        target.nestedScrollView = null;
        target.swipe_refresh_layout = null;
        target.layout_search = null;
        target.search_view = null;
        target.tv_search = null;
        target.searchLayout = null;
        target.llHeader = null;
        target.tv_filter = null;
        // Removing the listeners drops the anonymous listeners that reference the fragment, so the
        // views no longer keep it alive.
        this.layoutSearchView.setOnClickListener(null);
        this.layoutSearchView = null;
        this.filterView.setOnClickListener(null);
        this.filterView = null;
    }
}
