/*
 * Connects a TimeTableFragment to its inflated layout through ButterKnife. The constructor assigns
 * each view field of the fragment and wires three clicks (date text, filter icon, search text) to
 * the fragment's handler methods. unbind undoes all of it and may be called only once per binding;
 * afterwards the fragment's view fields are null. The three clickable views are kept in their own
 * fields so unbind can clear their listeners after the fragment's fields are nulled.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.vs.R;

public class TimeTableFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null here marks the binding as already cleared.
     */
    private TimeTableFragment target;

    private View viewTvDate;

    private View viewIvFilter;

    private View viewTvSearch;

    public TimeTableFragment_ViewBinding(final TimeTableFragment target, View source) {
        this.target = target;

        View view;
        target.rv_date_select = Utils.findRequiredViewAsType(source, R.id.rv_date_select, "field 'rv_date_select'", RecyclerView.class);
        target.rv_timetable = Utils.findRequiredViewAsType(source, R.id.rv_timetable, "field 'rv_timetable'", RecyclerView.class);
        // findRequiredView throws, naming this description, if the id is missing from the layout,
        // so a layout change fails at bind time instead of later as a null field.
        view = Utils.findRequiredView(source, R.id.tv_date, "field 'tv_date' and method 'onDateTextClicked'");
        target.tv_date = Utils.castView(view, R.id.tv_date, "field 'tv_date'", TextView.class);
        viewTvDate = view;
        // DebouncingOnClickListener ignores a second click that arrives right after the first, so
        // a quick double tap calls onDateTextClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDateTextClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_filter, "field 'iv_filter' and method 'onFilterClicked'");
        target.iv_filter = Utils.castView(view, R.id.iv_filter, "field 'iv_filter'", ImageView.class);
        viewIvFilter = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFilterClicked();
            }
        });
        // iv_date and the remaining fields get no listener; they are only looked up and cast to
        // the stated type, failing if the view is of another class.
        target.iv_date = Utils.findRequiredViewAsType(source, R.id.iv_date, "field 'iv_date'", ImageView.class);
        target.svTimeTable = Utils.findRequiredViewAsType(source, R.id.sv_timetable, "field 'svTimeTable'", SearchView.class);
        view = Utils.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onSearchClicked'");
        target.tvSearch = Utils.castView(view, R.id.tv_search, "field 'tvSearch'", TextView.class);
        viewTvSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchClicked();
            }
        });
        target.ll_no_timetable_items = Utils.findRequiredViewAsType(source, R.id.ll_no_timetable_items, "field 'll_no_timetable_items'", LinearLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_timetable, "field 'progressBar'", ProgressBar.class);
        target.llSearchLayout = Utils.findRequiredViewAsType(source, R.id.llSearchLayout, "field 'llSearchLayout'", LinearLayout.class);
        target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
        target.tv_filter = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'tv_filter'", TextView.class);
    }

    @Override
    public void unbind() {
        TimeTableFragment target = this.target;
        // A second unbind fails with an exception instead of silently clearing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding views of a destroyed layout.
        target.rv_date_select = null;
        target.rv_timetable = null;
        target.tv_date = null;
        target.iv_filter = null;
        target.iv_date = null;
        target.svTimeTable = null;
        target.tvSearch = null;
        target.ll_no_timetable_items = null;
        target.progressBar = null;
        target.llSearchLayout = null;
        target.ll_help_videos = null;
        target.tv_filter = null;

        // The listeners capture target, so clearing them stops the old views from reaching the
        // fragment.
        viewTvDate.setOnClickListener(null);
        viewTvDate = null;
        viewIvFilter.setOnClickListener(null);
        viewIvFilter = null;
        viewTvSearch.setOnClickListener(null);
        viewTvSearch = null;
    }
}
