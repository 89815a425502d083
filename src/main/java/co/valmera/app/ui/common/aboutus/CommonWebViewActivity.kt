/*
 * Loads the URL passed in the intent into a WebView with JavaScript on, under a toolbar that has
 * an up arrow. The title extra is optional, and a missing one leaves the bar blank.
 */
package co.valmera.app.ui.common.aboutus

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.vs.R

/** Shows the page (or file) at PARAM_URL, titled PARAM_TITLE when given. */
class CommonWebViewActivity : BaseActivity() {

    /**
     * No ActivityComponent is supplied for this screen.
     */
    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_web_view)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = intent.getStringExtra(PARAM_TITLE) ?: ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        val url = intent.getStringExtra(PARAM_URL)
        // For a null, empty or whitespace-only URL, a message is shown and the activity finishes
        // before anything loads.
        if (url.isNullOrBlank()) {
            showMessageRes(R.string.error_loading)
            finish()
            return
        }
        webView.loadUrl(url)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen instead of going to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val PARAM_URL = "PARAM_URL"
        const val PARAM_TITLE = "PARAM_TITLE"
    }
}
