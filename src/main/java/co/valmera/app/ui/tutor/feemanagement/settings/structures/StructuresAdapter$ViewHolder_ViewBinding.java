/*
 * Binds one fee-structure row: it fills the ViewHolder's name, status and EzCredit fields and
 * forwards taps on the edit and delete icons to the holder's onEditClicked and onDeleteClicked
 * methods. The tvStructureAmountAndEmi view is not bound here; the holder looks it up itself.
 * Unbind clears the fields and both listeners, and it may run only once.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.structures;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.vs.R;

public class StructuresAdapter$ViewHolder_ViewBinding implements Unbinder {
    public StructuresAdapter.ViewHolder target;

    /**
     * The edit and delete icons have no fields on the holder, so these references exist only to
     * detach their listeners in unbind.
     */
    public View editView;
    public View deleteView;

    public StructuresAdapter$ViewHolder_ViewBinding(final StructuresAdapter.ViewHolder target, View source) {
        this.target = target;

        View view;
        target.tv_structure_name = Utils.findRequiredViewAsType(source, R.id.tv_structure_name, "field 'tv_structure_name'", TextView.class);
        target.tv_auto_structure_status = Utils.findRequiredViewAsType(source, R.id.tv_auto_structure_status, "field 'tv_auto_structure_status'", TextView.class);
        target.llEzCreditAvailable = Utils.findRequiredViewAsType(source, R.id.llEzCreditAvailable, "field 'llEzCreditAvailable'", LinearLayout.class);
        // The icons are required views. A row layout without iv_edit or iv_delete fails here, at
        // holder creation.
        view = Utils.findRequiredView(source, R.id.iv_edit, "method 'onEditClicked'");
        editView = view;
        // A debouncing listener drops repeat taps that arrive before the first is handled, so one
        // double tap does not open two edit screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onEditClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_delete, "method 'onDeleteClicked'");
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onDeleteClicked();
            }
        });
    }

    @Override
    public void unbind() {
        StructuresAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_structure_name = null;
        target.tv_auto_structure_status = null;
        target.llEzCreditAvailable = null;

        // Clearing both listeners releases the anonymous classes' references to the holder and its
        // adapter.
        editView.setOnClickListener(null);
        editView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;

    }
}
