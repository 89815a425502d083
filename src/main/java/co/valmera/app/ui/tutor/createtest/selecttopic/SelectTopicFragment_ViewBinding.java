/*
 * Connects SelectTopicFragment's progressBar, tab_layout and view_pager fields to views found by
 * id in the given root, and makes the b_done view call onDoneClicked. unbind clears the fields and
 * removes the click listener. The first unbind nulls target, so a second call throws
 * IllegalStateException.
 */
package co.valmera.app.ui.tutor.createtest.selecttopic;

import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import co.valmera.vs.R;

import com.google.android.material.tabs.TabLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SelectTopicFragment_ViewBinding implements Unbinder {
  public SelectTopicFragment target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  public View doneButton;

  public SelectTopicFragment_ViewBinding(final SelectTopicFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.tab_layout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tab_layout'", TabLayout.class);
    target.view_pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'view_pager'", ViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.b_done, "method 'onDoneClicked'");
    doneButton = view;
    // DebouncingOnClickListener ignores clicks that arrive too quickly after one another, so a
    // fast double tap reaches onDoneClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onDoneClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SelectTopicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.tab_layout = null;
    target.view_pager = null;

    // Removing the listener drops its reference to target, so the button no longer calls into the
    // fragment after unbind.
    doneButton.setOnClickListener(null);
    doneButton = null;
  }
}
