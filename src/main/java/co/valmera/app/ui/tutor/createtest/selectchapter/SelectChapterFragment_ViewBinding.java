/*
 * Connects SelectChapterFragment's progressBar field to the progress_bar view of the given root on
 * construction, and clears it again on unbind. The first unbind nulls target, so a second call
 * throws IllegalStateException.
 */
package co.valmera.app.ui.tutor.createtest.selectchapter;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import co.valmera.vs.R;

import butterknife.internal.Utils;

public class SelectChapterFragment_ViewBinding implements Unbinder {
  public SelectChapterFragment target;

  public SelectChapterFragment_ViewBinding(SelectChapterFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if no view with this id exists or it is not a ProgressBar.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SelectChapterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
