/*
 * Binds the students fragment's views to its fields by resource id and wires two click targets,
 * the WhatsApp share frame and the share floating button, to the fragment's handlers through
 * debounced listeners. The constructor does every lookup at once and fails if a required view is
 * missing or has the wrong type. It also keeps the two clickable views so unbind can detach their
 * listeners later. unbind may run only once: it nulls the fragment's view fields and then clears
 * those listeners so the fragment no longer holds the layout.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.vs.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class StudentsFragment_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and the first unbind, and unbind uses it to detect a
     * second call.
     */
    public StudentsFragment target;

    /**
     * Kept apart from the fragment's typed field so unbind can still clear its click listener
     * after that field has been nulled.
     */
    public View viewShareWhatsapp;

    public View viewFabWpShare;

    public StudentsFragment_ViewBinding(final StudentsFragment target, View source) {
        this.target = target;

        View view;
        target.search_layout = Utils.findRequiredView(source, R.id.search_layout, "field 'search_layout'");
        target.rv_students = Utils.findRequiredViewAsType(source, R.id.rv_students, "field 'rv_students'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        target.ll_no_students = Utils.findRequiredViewAsType(source, R.id.ll_no_students, "field 'll_no_students'", LinearLayout.class);
        target.tv_empty_msg = Utils.findRequiredViewAsType(source, R.id.tv_empty_msg, "field 'tv_empty_msg'", TextView.class);
        target.tv_empty_sub_msg = Utils.findRequiredViewAsType(source, R.id.tv_empty_sub_msg, "field 'tv_empty_sub_msg'", TextView.class);
        target.tvShareWp = Utils.findRequiredViewAsType(source, R.id.tv_share_wp, "field 'tvShareWp'", TextView.class);
        // This view is both a field and a click target, so it is looked up once untyped and then
        // cast, and the error text names both the field and the handler.
        view = Utils.findRequiredView(source, R.id.share_whatsapp_fl, "field 'shareWhatsappFL' and method 'setShareWhatsappFL'");
        target.shareWhatsappFL = Utils.castView(view, R.id.share_whatsapp_fl, "field 'shareWhatsappFL'", FrameLayout.class);
        viewShareWhatsapp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setShareWhatsappFL();
            }
        });
        view = Utils.findRequiredView(source, R.id.fab_wp_share, "field 'fabWPShare' and method 'setFabWPShare'");
        target.fabWPShare = Utils.castView(view, R.id.fab_wp_share, "field 'fabWPShare'", FloatingActionButton.class);
        viewFabWpShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setFabWPShare();
            }
        });
    }

    @Override
    public void unbind() {
        StudentsFragment target = this.target;
        // A second unbind fails fast instead of silently acting on an already released fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.search_layout = null;
        target.rv_students = null;
        target.progressBar = null;
        target.swipe_refresh_layout = null;
        target.ll_no_students = null;
        target.tv_empty_msg = null;
        target.tv_empty_sub_msg = null;
        target.tvShareWp = null;
        target.shareWhatsappFL = null;
        target.fabWPShare = null;

        // Removing the listeners drops the references that the anonymous listeners hold to the
        // fragment through the captured target.
        viewShareWhatsapp.setOnClickListener(null);
        viewShareWhatsapp = null;
        viewFabWpShare.setOnClickListener(null);
        viewFabWpShare = null;
    }
}
