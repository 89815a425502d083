/*
 * Shows a test's web page in a WebView with JavaScript and DOM storage on and a progress bar
 * visible while each page loads. The screen is titled with the test name when the test has one. A
 * missing URL ends the screen at once with an invalid-link message.
 */
package co.valmera.app.ui.student.testdetails.givetest;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.databinding.ActivityWebTestBinding;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.vs.R;

/**
 * Takes a test on its web page ("PARAM_URL"), titled with the test ("PARAM_TEST"). Leaving the
 * screen reports RESULT_OK so the caller reloads the test's state.
 */
public class WebTestActivity extends BaseActivity {

    private ActivityWebTestBinding binding;

    @Override
    public ActivityComponent getViewModel() {
        // Returns no component; this screen keeps no view model.
        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWebTestBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        TestBaseModel test = getIntent().getParcelableExtra("PARAM_TEST");
        if (test != null && !TextUtils.isEmpty(test.getTestName())) setTitle(test.getTestName());
        String url = getIntent().getStringExtra("PARAM_URL");
        // Without a URL there is nothing to load, so the WebView is never set up. Finishing
        // without setResult leaves the default cancelled result.
        if (TextUtils.isEmpty(url)) {
            showMessageRes(R.string.invalid_link_message);
            finish();
            return;
        }
        // Script and DOM storage are switched on before loadUrl, so the first page load already
        // has them.
        binding.wvTest.getSettings().setJavaScriptEnabled(true);
        binding.wvTest.getSettings().setDomStorageEnabled(true);
        binding.wvTest.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                binding.pbWebTest.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                binding.pbWebTest.setVisibility(View.GONE);
            }
        });
        binding.wvTest.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // The result is set here on the back path, before super finishes the activity.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
