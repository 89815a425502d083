/*
 * Connects the edit-profile activity's two text fields and its delete-parent row to the activity's
 * fields. It also routes clicks on that row, its text and its icon to deleteParent. The three
 * clickable views are kept in fields so unbind can remove their listeners. unbind nulls the
 * activity's fields and can run only once.
 */
package co.valmera.app.ui.tutor.editstudentparent;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.vs.R;

public class EditStudentParentActivity_ViewBinding implements Unbinder {
  public EditStudentParentActivity target;

  public View llDeleteParentView;

  public View ivDeleteParentView;

  public View tvDeleteParentView;

  public EditStudentParentActivity_ViewBinding(final EditStudentParentActivity target,
      View source) {
    this.target = target;

    View view;
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_mobile_no = Utils.findRequiredViewAsType(source, R.id.et_mobile_no, "field 'et_mobile_no'", EditText.class);
    // The row is looked up once and used both as the ll_delete_parent field and as a click target,
    // hence the description naming both.
    view = Utils.findRequiredView(source, R.id.ll_delete_parent, "field 'll_delete_parent' and method 'deleteParent'");
    target.ll_delete_parent = Utils.castView(view, R.id.ll_delete_parent, "field 'll_delete_parent'", LinearLayout.class);
    llDeleteParentView = view;
    // DebouncingOnClickListener drops clicks that arrive too soon after an earlier one, so a quick
    // double tap calls deleteParent once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteParent();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete_parent, "method 'deleteParent'");
    tvDeleteParentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteParent();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete_parent, "method 'deleteParent'");
    ivDeleteParentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteParent();
      }
    });
  }

  @Override
  public void unbind() {
    EditStudentParentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_name = null;
    target.et_mobile_no = null;
    target.ll_delete_parent = null;

    // Removing the listeners drops their references to the activity, which they hold through
    // target.
    llDeleteParentView.setOnClickListener(null);
    llDeleteParentView = null;
    tvDeleteParentView.setOnClickListener(null);
    tvDeleteParentView = null;
    ivDeleteParentView.setOnClickListener(null);
    ivDeleteParentView = null;
  }
}
