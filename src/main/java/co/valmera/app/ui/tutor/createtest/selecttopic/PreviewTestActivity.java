/*
 * Shows a web page in a WebView under a toolbar with an up arrow, with a progress bar visible
 * while each page loads.
 */
package co.valmera.app.ui.tutor.createtest.selecttopic;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.vs.R;

/** Previews a test topic's questions page ("PARAM_URL") before the tutor assigns it; "PARAM_TITLE" names it. */
public class PreviewTestActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.webView)
    public WebView webView;

    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_test);
        setUnbinder(ButterKnife.bind(this));
        String url = getIntent().getStringExtra("PARAM_URL");
        // A missing or empty URL closes the screen at once with the invalid-link message, before
        // the toolbar or WebView are set up.
        if (TextUtils.isEmpty(url)) {
            showMessageRes(R.string.invalid_link_message);
            finish();
            return;
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String title = getIntent().getStringExtra("PARAM_TITLE");
            // An empty or missing title falls back to label_preview_test.
            getSupportActionBar().setTitle(TextUtils.isEmpty(title) ? getString(R.string.label_preview_test) : title);
        }
        // JavaScript is enabled for every page this WebView loads, which is why onCreate carries
        // the SetJavaScriptEnabled suppression.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView. The client shows the progress
        // bar at each page start and hides it at each finish.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen rather than navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
