/*
 * Connects UnpaidFragment to its inflated layout. The constructor finds each view by id, checks
 * its type and stores it in the fragment's field. It also sets click handlers on the search row
 * and the filter label that call onSearchClicked and onFilterClicked. unbind reverses this by
 * clearing the fields and the two listeners, and may run only once. Every view is required, so a
 * missing id or a view of the wrong type fails when the binding is made, not when the field is
 * used.
 */
package co.valmera.app.ui.tutor.feemanagement.unpaid;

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

public class UnpaidFragment_ViewBinding implements Unbinder {
    private UnpaidFragment target;
    /**
     * The two clickable views are kept so unbind can remove their listeners.
     */
    private View view_layout_search;
    private View view_tv_filter;

    public UnpaidFragment_ViewBinding(final UnpaidFragment target, View source) {
        this.target = target;

        View view;
        // The description string names the field in the error raised when the view is missing or
        // of another type.
        target.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
        target.tv_total_label = Utils.findRequiredViewAsType(source, R.id.tv_total_label, "field 'tv_total_label'", TextView.class);
        target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        // One lookup serves both the field and the click handler, and the cast is checked
        // separately.
        view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
        target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
        view_layout_search = view;
        // The debouncing listener lets only one of several rapid clicks through.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchClicked();
            }
        });
        // llHeader is kept as a plain View, with no type check.
        target.llHeader = Utils.findRequiredView(source, R.id.ll_header, "field 'llHeader'");
        target.recyclerUnpaid = Utils.findRequiredViewAsType(source, R.id.recycler_unpaid, "field 'recyclerUnpaid'", RecyclerView.class);
        target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
        target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_filter, "field 'tv_filter' and method 'onFilterClicked'");
        target.tv_filter = Utils.castView(view, R.id.tv_filter, "field 'tv_filter'", TextView.class);
        view_tv_filter = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFilterClicked();
            }
        });
        target.tv_no_transactions = Utils.findRequiredViewAsType(source, R.id.tv_no_transactions, "field 'tv_no_transactions'", TextView.class);
        target.searchLayout = Utils.findRequiredView(source, R.id.search_layout, "field 'searchLayout'");
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
    }

    @Override
    public void unbind() {
        UnpaidFragment target = this.target;
        // Nulling target on the first call makes a second unbind throw instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_total_amount = null;
        target.tv_total_label = null;
        target.swipe_refresh_layout = null;
        target.layout_search = null;
        target.llHeader = null;
        target.recyclerUnpaid = null;
        target.search_view = null;
        target.tv_search = null;
        target.tv_filter = null;
        target.tv_no_transactions = null;
        target.searchLayout = null;
        target.nestedScrollView = null;

        // Removing the listeners stops the views from keeping the fragment reachable through them.
        view_layout_search.setOnClickListener(null);
        view_layout_search = null;
        view_tv_filter.setOnClickListener(null);
        view_tv_filter = null;
    }
}
