/*
 * Binds the toolbar and the three reminder checkboxes of the payment notifications layout to a
 * PaymentNotificationsActivity's fields, and clears them again in unbind. No click handlers are
 * registered.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.notifications;

import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.vs.R;

public class PaymentNotificationsActivity_ViewBinding implements Unbinder {
    public PaymentNotificationsActivity target;

    public PaymentNotificationsActivity_ViewBinding(PaymentNotificationsActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the layout lacks the id or the
        // view has the wrong type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.checkbox_one_day = Utils.findRequiredViewAsType(source, R.id.checkbox_one_day, "field 'checkbox_one_day'", CheckBox.class);
        target.checkbox_three_day = Utils.findRequiredViewAsType(source, R.id.checkbox_three_day, "field 'checkbox_three_day'", CheckBox.class);
        target.checkbox_seven_day = Utils.findRequiredViewAsType(source, R.id.checkbox_seven_day, "field 'checkbox_seven_day'", CheckBox.class);
    }

    @Override
    public void unbind() {
        PaymentNotificationsActivity target = this.target;
        // Unbinding a second time throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.checkbox_one_day = null;
        target.checkbox_three_day = null;
        target.checkbox_seven_day = null;

    }
}
