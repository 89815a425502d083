/*
 * Connects PreviewTestActivity's toolbar, webView and progressBar fields to views looked up by id
 * in the given root, and sets all three back to null on unbind. Each lookup fails at construction
 * if the view is missing or has the wrong type. target is cleared on the first unbind, so a
 * repeated unbind throws IllegalStateException.
 */
package co.valmera.app.ui.tutor.createtest.selecttopic;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import co.valmera.vs.R;

import butterknife.internal.Utils;

public class PreviewTestActivity_ViewBinding implements Unbinder {
  public PreviewTestActivity target;

  public PreviewTestActivity_ViewBinding(PreviewTestActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    PreviewTestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.webView = null;
    target.progressBar = null;
  }
}
