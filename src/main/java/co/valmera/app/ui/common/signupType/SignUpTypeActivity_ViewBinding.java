/*
 * Connects SignUpTypeActivity's layouts and icons to views found by id in a root and sends clicks
 * on the three role layouts, the back icon and the next button to the activity's handlers. Each
 * lookup fails if the view is missing, and each cast fails if the view has the wrong type. The
 * clicked views are also kept in fields so unbind can detach their listeners. unbind nulls target
 * first, so a second call throws IllegalStateException.
 */
package co.valmera.app.ui.common.signupType;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.vs.R;

public class SignUpTypeActivity_ViewBinding implements Unbinder {
  public SignUpTypeActivity target;

  /**
   * These five view fields exist only so unbind can remove the click listeners; the activity
   * fields hold the same role layouts.
   */
  public View studentLayout;

  public View parentLayout;

  public View tutorLayout;

  public View backButton;

  public View nextButton;

  public SignUpTypeActivity_ViewBinding(final SignUpTypeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rl_student, "field 'rl_student' and method 'onStudentClicked'");
    target.rl_student = Utils.castView(view, R.id.rl_student, "field 'rl_student'", RelativeLayout.class);
    studentLayout = view;
    // ButterKnife's debouncing listener shares one enabled flag across instances, so a second tap
    // on any bound view in the same frame is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStudentClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_parent, "field 'rl_parent' and method 'onParentClicked'");
    target.rl_parent = Utils.castView(view, R.id.rl_parent, "field 'rl_parent'", RelativeLayout.class);
    parentLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onParentClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_tutor, "field 'rl_tutor' and method 'onTutorClicked'");
    target.rl_tutor = Utils.castView(view, R.id.rl_tutor, "field 'rl_tutor'", RelativeLayout.class);
    tutorLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTutorClicked();
      }
    });
    target.iv_student = Utils.findRequiredViewAsType(source, R.id.iv_student, "field 'iv_student'", ImageView.class);
    target.iv_parent = Utils.findRequiredViewAsType(source, R.id.iv_parent, "field 'iv_parent'", ImageView.class);
    target.iv_tutor = Utils.findRequiredViewAsType(source, R.id.iv_tutor, "field 'iv_tutor'", ImageView.class);
    // The back icon gets only a listener; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.b_next, "method 'onNextClicked'");
    nextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SignUpTypeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_student = null;
    target.rl_parent = null;
    target.rl_tutor = null;
    target.iv_student = null;
    target.iv_parent = null;
    target.iv_tutor = null;

    // Clearing the listeners drops the anonymous listeners, which hold a reference to the activity
    // through target.
    studentLayout.setOnClickListener(null);
    studentLayout = null;
    parentLayout.setOnClickListener(null);
    parentLayout = null;
    tutorLayout.setOnClickListener(null);
    tutorLayout = null;
    backButton.setOnClickListener(null);
    backButton = null;
    nextButton.setOnClickListener(null);
    nextButton = null;
  }
}
