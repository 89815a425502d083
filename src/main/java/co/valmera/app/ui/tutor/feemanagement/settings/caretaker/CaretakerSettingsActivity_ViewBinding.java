/*
 * Attaches the caretaker settings screen's views to the matching fields of a
 * CaretakerSettingsActivity and routes taps on the add-caretaker text to its addCaretaker method.
 * The constructor does all lookups at once, and unbind later reverses them. Unbind may run only
 * once per binding.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.caretaker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.vs.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class CaretakerSettingsActivity_ViewBinding implements Unbinder {
    /**
     * Held so that unbind can clear the same activity's fields; it is set to null once unbinding
     * starts.
     */
    public CaretakerSettingsActivity target;

    /**
     * The add-caretaker view is kept here only so unbind can remove its click listener.
     */
    public View addCaretakerView;

    public CaretakerSettingsActivity_ViewBinding(final CaretakerSettingsActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.iv_image_owner = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image_owner'", CircularImageView.class);
        target.tv_name_owner = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name_owner'", TextView.class);
        target.tv_number_owner = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tv_number_owner'", TextView.class);
        target.iv_chevron_right = Utils.findRequiredViewAsType(source, R.id.iv_chevron_right, "field 'iv_chevron_right'", ImageView.class);
        target.tv_caretakers = Utils.findRequiredViewAsType(source, R.id.tv_caretakers, "field 'tv_caretakers'", TextView.class);
        target.rv_caretakers = Utils.findRequiredViewAsType(source, R.id.rv_caretakers, "field 'rv_caretakers'", RecyclerView.class);
        // One lookup serves both the field and the click handler, so the same view object is cast
        // into the field and given the listener.
        view = Utils.findRequiredView(source, R.id.tv_add_caretaker, "field 'tv_add_caretaker' and method 'addCaretaker'");
        target.tv_add_caretaker = Utils.castView(view, R.id.tv_add_caretaker, "field 'tv_add_caretaker'", TextView.class);
        addCaretakerView = view;
        // DebouncingOnClickListener ignores a second tap that arrives before the first has been
        // handled, so addCaretaker is not started twice by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.addCaretaker();
            }
        });
    }

    @Override
    public void unbind() {
        CaretakerSettingsActivity target = this.target;
        // A second unbind call fails loudly instead of clearing fields that may already belong to
        // a newer binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.iv_image_owner = null;
        target.tv_name_owner = null;
        target.tv_number_owner = null;
        target.iv_chevron_right = null;
        target.tv_caretakers = null;
        target.rv_caretakers = null;
        target.tv_add_caretaker = null;

        // Removing the listener drops the anonymous class's reference to the activity, so the view
        // no longer keeps the activity reachable.
        addCaretakerView.setOnClickListener(null);
        addCaretakerView = null;

    }
}
