/*
 * Binds the add-students activity's views to its fields by resource id and routes four click
 * targets to the activity's handlers through debounced listeners: the copy-link text, add from
 * contacts, add manually and add from sign-ups. The constructor resolves each required view and
 * fails on a missing or mistyped view. It keeps the clickable views in its own fields. unbind may
 * run once: it nulls the activity's view fields, then detaches those listeners and drops the
 * views.
 */
package co.valmera.app.ui.tutor.batchdetails.students.addstudent;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.vs.R;

public class AddStudentsActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, and a null value marks the bindings as already released.
     */
    public AddStudentsActivity target;

    /**
     * These four fields let unbind remove the listeners even though the activity's matching fields
     * are nulled first.
     */
    public View viewTapCopyBatchUrl;

    public View viewAddFromContacts;

    public View viewAddManually;

    public View viewAddFromSignups;

    public AddStudentsActivity_ViewBinding(final AddStudentsActivity target, View source) {
        this.target = target;

        View view;
        target.tv_share_batch_url = Utils.findRequiredViewAsType(source, R.id.tv_share_batch_url, "field 'tv_share_batch_url'", TextView.class);
        // Views that are both a field and a click target are found once untyped and cast
        // afterwards, so one lookup serves both and the error text names the handler too.
        view = Utils.findRequiredView(source, R.id.tv_tap_copy_batch_url, "field 'tv_tap_copy_batch_url' and method 'onTapBatchCodeClicked'");
        target.tv_tap_copy_batch_url = Utils.castView(view, R.id.tv_tap_copy_batch_url, "field 'tv_tap_copy_batch_url'", TextView.class);
        viewTapCopyBatchUrl = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTapBatchCodeClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_add_from_contacts, "field 'layout_add_from_contacts' and method 'onAddFromContactsClicked'");
        target.layout_add_from_contacts = Utils.castView(view, R.id.layout_add_from_contacts, "field 'layout_add_from_contacts'", LinearLayout.class);
        viewAddFromContacts = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddFromContactsClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_add_manually, "field 'layout_add_manually' and method 'onAddContactManuallyClicked'");
        target.layout_add_manually = Utils.castView(view, R.id.layout_add_manually, "field 'layout_add_manually'", LinearLayout.class);
        viewAddManually = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddContactManuallyClicked();
            }
        });
        target.rv_students = Utils.findRequiredViewAsType(source, R.id.rv_students, "field 'rv_students'", RecyclerView.class);
        target.tv_students_count = Utils.findRequiredViewAsType(source, R.id.tv_students_count, "field 'tv_students_count'", TextView.class);
        target.tvMaxStudentsAlertMsg = Utils.findRequiredViewAsType(source, R.id.tvMaxStudentsAlertMsg, "field 'tvMaxStudentsAlertMsg'", TextView.class);
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
        view = Utils.findRequiredView(source, R.id.layout_add_from_signups, "field 'layout_add_from_signups' and method 'onAddFromSignUpsClicked'");
        // The activity declares this field as a plain View, so no cast is needed.
        target.layout_add_from_signups = view;
        viewAddFromSignups = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddFromSignUpsClicked();
            }
        });
    }

    @Override
    public void unbind() {
        AddStudentsActivity target = this.target;
        // Calling unbind a second time throws instead of acting on a released activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_share_batch_url = null;
        target.tv_tap_copy_batch_url = null;
        target.layout_add_from_contacts = null;
        target.layout_add_manually = null;
        target.rv_students = null;
        target.tv_students_count = null;
        target.tvMaxStudentsAlertMsg = null;
        target.nestedScrollView = null;
        target.layout_add_from_signups = null;

        // Detaching the listeners drops the references the anonymous listeners hold to the
        // activity.
        viewTapCopyBatchUrl.setOnClickListener(null);
        viewTapCopyBatchUrl = null;
        viewAddFromContacts.setOnClickListener(null);
        viewAddFromContacts = null;
        viewAddManually.setOnClickListener(null);
        viewAddManually = null;
        viewAddFromSignups.setOnClickListener(null);
        viewAddFromSignups = null;
    }
}
