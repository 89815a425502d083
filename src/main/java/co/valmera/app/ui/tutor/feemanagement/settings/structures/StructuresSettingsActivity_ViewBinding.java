/*
 * Binds the toolbar, the structures RecyclerView and the empty-state view of the fee structures
 * screen to a StructuresSettingsActivity, and routes taps on the add button to
 * onAddStructureClicked. Unbind clears these fields and the button's listener, and it may run only
 * once.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.structures;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.vs.R;

public class StructuresSettingsActivity_ViewBinding implements Unbinder {
    public StructuresSettingsActivity target;

    public View addStructureView;

    public StructuresSettingsActivity_ViewBinding(final StructuresSettingsActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.recyclerStructures = Utils.findRequiredViewAsType(source, R.id.rv_structures, "field 'recyclerStructures'", RecyclerView.class);
        // The field is typed as a plain View, so no cast is needed and any view type with this id
        // is accepted.
        target.ll_no_structures = Utils.findRequiredView(source, R.id.ll_no_structures, "field 'll_no_structures'");
        // The add button has no field on the activity. Only its listener is attached, and the view
        // is kept so unbind can detach it.
        view = Utils.findRequiredView(source, R.id.btn_add_structure, "method 'onAddStructureClicked'");
        addStructureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAddStructureClicked();
            }
        });
    }

    @Override
    public void unbind() {
        StructuresSettingsActivity target = this.target;
        // Calling unbind a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.recyclerStructures = null;
        target.ll_no_structures = null;

        addStructureView.setOnClickListener(null);
        addStructureView = null;

    }
}
