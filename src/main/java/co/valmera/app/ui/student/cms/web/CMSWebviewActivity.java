/*
 * Loads the page from the intent into a WebView with JavaScript and DOM storage turned on. A
 * progress bar shows from each page start until it finishes. A missing or empty URL closes the
 * screen at once with a message. Back first steps through the WebView's history. Leaving by back
 * then gives the caller RESULT_OK with the test-listing state.
 */
package co.valmera.app.ui.student.cms.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

/**
 * Shows a CMS page ("PARAM_CMS_URL"): a test, its solutions or a test being created. Back goes
 * back through the page's history, then closes the screen with RESULT_OK and the test listing as
 * its "PARAM_TEST_STATE".
 */
public class CMSWebviewActivity extends BaseActivity {

    @BindView(R.id.wv_cms)
    public WebView cmsWebView;

    @BindView(R.id.pb_cms)
    public ProgressBar pb_cms;

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cms_webview);
        setUnbinder(ButterKnife.bind(this));
        String url = getIntent().getStringExtra("PARAM_CMS_URL");
        // TextUtils.isEmpty covers both a missing extra and an empty string.
        if (TextUtils.isEmpty(url)) {
            showMessageRes(R.string.invalid_link_message);
            finish();
            return;
        }
        cmsWebView.getSettings().setJavaScriptEnabled(true);
        // DOM storage lets the page use localStorage and sessionStorage.
        cmsWebView.getSettings().setDomStorageEnabled(true);
        // With a WebViewClient set, links the page follows load in this WebView instead of being
        // handed to another app.
        cmsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pb_cms.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb_cms.setVisibility(View.GONE);
            }
        });
        cmsWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Each back press goes one page back while there is history. Only on the first page does
        // it fall through and close the screen.
        if (cmsWebView != null && cmsWebView.canGoBack()) {
            cmsWebView.goBack();
            return;
        }
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(RESULT_OK, new Intent().putExtra("PARAM_TEST_STATE", AppConstants.TEST_STATE.TEST_LISTING_SCREEN.getValue()));
        super.onBackPressed();
    }
}
