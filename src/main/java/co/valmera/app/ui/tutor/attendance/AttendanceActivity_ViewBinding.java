/*
 * Connects AttendanceActivity to its layout. Required views are looked up by id into the
 * activity's fields, and five views get debounced click listeners that call the activity's
 * handlers; tv_add_topic and ll_topic both call onAddTopicClicked. Each clickable view is also
 * kept in a field of this binding so unbind can detach its listener. Binding happens once, in a
 * constructor; unbind reverses it once and throws if called again.
 */
package co.valmera.app.ui.tutor.attendance;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.vs.R;

/**
 * Binds AttendanceActivity's view fields and its four click handlers (the search row, the
 * mark/update button, the topic and the batch header).
 */
public class AttendanceActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind. A null value marks the bindings as already
     * released.
     */
    public AttendanceActivity target;

    /**
     * These views carry listeners and are kept only so unbind can remove them. ll_batch_header has
     * no field on the activity, so viewBatchHeader is its only reference here.
     */
    public View viewSearch;
    public View viewMarkUpdate;
    public View viewAddTopic;
    public View viewTopic;
    public View viewBatchHeader;

    public AttendanceActivity_ViewBinding(AttendanceActivity target) {
        // The decor view covers the whole window, so the activity's content must already be set or
        // the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * target is final because the anonymous listeners capture it and call its methods on each
     * click.
     */
    public AttendanceActivity_ViewBinding(final AttendanceActivity target, View source) {
        this.target = target;

        View view;
        target.iv_down_icon = Utils.findRequiredViewAsType(source, R.id.iv_down_icon, "field 'iv_down_icon'", ImageView.class);
        // A view that is both a field and a click target is found once with findRequiredView, and
        // castView then checks its type. The quoted text names both the field and the method in
        // any error.
        view = Utils.findRequiredView(source, R.id.button_attendance, "field 'button_attendance' and method 'onMarkUpdateClicked'");
        target.button_attendance = Utils.castView(view, R.id.button_attendance, "field 'button_attendance'", Button.class);
        viewMarkUpdate = view;
        // DebouncingOnClickListener ignores a click that arrives too soon after another debounced
        // click, so a quick double tap runs onMarkUpdateClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMarkUpdateClicked();
            }
        });
        target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'frameLayout'", FrameLayout.class);
        target.iv_rating = Utils.findRequiredViewAsType(source, R.id.iv_rating, "field 'iv_rating'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
        target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
        viewSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchClicked();
            }
        });
        target.ll_data = Utils.findRequiredViewAsType(source, R.id.ll_data, "field 'll_data'", LinearLayout.class);
        target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
        target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_add_topic, "field 'tv_add_topic' and method 'onAddTopicClicked'");
        target.tv_add_topic = Utils.castView(view, R.id.tv_add_topic, "field 'tv_add_topic'", TextView.class);
        viewAddTopic = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddTopicClicked();
            }
        });
        // The topic row shares the add-topic handler with tv_add_topic, so tapping either one
        // calls the same method.
        view = Utils.findRequiredView(source, R.id.ll_topic, "field 'll_topic' and method 'onAddTopicClicked'");
        target.ll_topic = Utils.castView(view, R.id.ll_topic, "field 'll_topic'", LinearLayout.class);
        viewTopic = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddTopicClicked();
            }
        });
        target.tv_topic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tv_topic'", TextView.class);
        target.tv_batch_name = Utils.findRequiredViewAsType(source, R.id.tv_batch_name, "field 'tv_batch_name'", TextView.class);
        target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
        target.tv_rating = Utils.findRequiredViewAsType(source, R.id.tv_rating, "field 'tv_rating'", TextView.class);
        target.tv_students_total = Utils.findRequiredViewAsType(source, R.id.tv_students_total, "field 'tv_students_total'", TextView.class);
        target.tv_students = Utils.findRequiredViewAsType(source, R.id.tv_students, "field 'tv_students'", TextView.class);
        target.tv_topic_label = Utils.findRequiredViewAsType(source, R.id.tv_topic_label, "field 'tv_topic_label'", TextView.class);
        // Only a listener is bound here. The description has no field part because the activity
        // keeps no reference to ll_batch_header.
        view = Utils.findRequiredView(source, R.id.ll_batch_header, "method 'switchHeaderVisibilty'");
        viewBatchHeader = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchHeaderVisibilty();
            }
        });
    }

    @Override
    public void unbind() {
        AttendanceActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are nulled first, and then each kept view loses its listener. Clearing a listener
        // breaks the link from that view back to the activity through the captured target.
        target.iv_down_icon = null;
        target.button_attendance = null;
        target.frameLayout = null;
        target.iv_rating = null;
        target.layout_search = null;
        target.ll_data = null;
        target.ll_help_videos = null;
        target.tv_search = null;
        target.tv_add_topic = null;
        target.ll_topic = null;
        target.tv_topic = null;
        target.tv_batch_name = null;
        target.search_view = null;
        target.tv_rating = null;
        target.tv_students_total = null;
        target.tv_students = null;
        target.tv_topic_label = null;

        // Each kept view is still non-null here, because the constructor sets all five and a
        // repeated unbind throws before reaching this point.
        viewMarkUpdate.setOnClickListener(null);
        viewMarkUpdate = null;
        viewSearch.setOnClickListener(null);
        viewSearch = null;
        viewAddTopic.setOnClickListener(null);
        viewAddTopic = null;
        viewTopic.setOnClickListener(null);
        viewTopic = null;
        viewBatchHeader.setOnClickListener(null);
        viewBatchHeader = null;
    }
}
