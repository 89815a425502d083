/*
 * Looks up the test-taking screen's views in a source view hierarchy, stores them in the
 * activity's fields, and sends taps on the section, previous, next and submit controls to the
 * activity's handler methods. The constructor does every lookup and attaches every listener at
 * once. Each lookup uses a required-view call that fails if the id is absent from the layout. The
 * four clickable views are also kept in this object so that unbind can detach their listeners.
 * unbind works once; a later call throws.
 */
package co.valmera.app.ui.student.cms.taketest;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.vs.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TestTakingActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; set to null by unbind, which then acts as the already-unbound
   * marker.
   */
  public TestTakingActivity target;

  /**
   * Held here so unbind can still reach the view to remove its listener after nulling the
   * activity's field.
   */
  public View sectionView;

  public View prevView;

  public View nextView;

  public View submitView;

  public TestTakingActivity_ViewBinding(final TestTakingActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ll_timer = Utils.findRequiredView(source, R.id.ll_timer, "field 'll_timer'");
    target.tv_timer = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'tv_timer'", TextView.class);
    // One lookup serves as both field and click target, so the error description names both.
    View view = Utils.findRequiredView(source, R.id.ll_section, "field 'll_section' and method 'onSectionsClicked'");
    target.ll_section = view;
    sectionView = view;
    // The debouncing listener drops rapid repeat taps, so a quick double tap does not run
    // onSectionsClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSectionsClicked();
      }
    });
    target.tv_section = Utils.findRequiredViewAsType(source, R.id.tv_section, "field 'tv_section'", TextView.class);
    target.rv_questions = Utils.findRequiredViewAsType(source, R.id.rv_questions, "field 'rv_questions'", RecyclerView.class);
    target.frame_ques_container = Utils.findRequiredViewAsType(source, R.id.frame_ques_container, "field 'frame_ques_container'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_prev, "field 'll_prev' and method 'onPrevClicked'");
    target.ll_prev = view;
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrevClicked();
      }
    });
    target.iv_prev = Utils.findRequiredViewAsType(source, R.id.iv_prev, "field 'iv_prev'", ImageView.class);
    target.tv_prev = Utils.findRequiredViewAsType(source, R.id.tv_prev, "field 'tv_prev'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_next, "field 'll_next' and method 'onNextClicked'");
    target.ll_next = view;
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
    // The uncast view is kept for the listener, while the field gets a TextView cast that fails if
    // the layout uses another view type.
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tv_submit' and method 'onSubmitClicked'");
    target.tv_submit = Utils.castView(view, R.id.tv_submit, "field 'tv_submit'", TextView.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TestTakingActivity target = this.target;
    // Guards against a second unbind, since target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated or re-entrant call hits the guard above.
    this.target = null;

    target.toolbar = null;
    target.ll_timer = null;
    target.tv_timer = null;
    target.ll_section = null;
    target.tv_section = null;
    target.rv_questions = null;
    target.frame_ques_container = null;
    target.ll_prev = null;
    target.iv_prev = null;
    target.tv_prev = null;
    target.ll_next = null;
    target.tv_submit = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous listeners, which capture target.
    sectionView.setOnClickListener(null);
    sectionView = null;
    prevView.setOnClickListener(null);
    prevView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
