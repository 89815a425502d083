/*
 * Finds the CMS screen's web view and progress bar in a source hierarchy and stores them in the
 * activity's fields, then nulls them on unbind; no click handlers are wired.
 */
package co.valmera.app.ui.student.cms.web;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import co.valmera.vs.R;

import butterknife.internal.Utils;

public class CMSWebviewActivity_ViewBinding implements Unbinder {
  public CMSWebviewActivity target;

  public CMSWebviewActivity_ViewBinding(CMSWebviewActivity target, View source) {
    this.target = target;

    target.cmsWebView = Utils.findRequiredViewAsType(source, R.id.wv_cms, "field 'cmsWebView'", WebView.class);
    target.pb_cms = Utils.findRequiredViewAsType(source, R.id.pb_cms, "field 'pb_cms'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CMSWebviewActivity target = this.target;
    // A second unbind throws because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cmsWebView = null;
    target.pb_cms = null;
  }
}
