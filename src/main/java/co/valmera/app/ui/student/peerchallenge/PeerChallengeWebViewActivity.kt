/*
 * Shows a peer-challenge web page in a WebView whose window is protected from screen capture, and
 * routes the page's JavaScript calls back into native code. onCreate takes the URL either from a
 * deep link or from the PARAM_URL extra, then sets up the toolbar and the WebView. The page talks
 * to the app through the "mobile" bridge object. Its calls go to PeerChallengeViewModel, whose
 * test-link and back-request LiveData lead to opening a test screen or closing this one.
 * shouldFinish is set when a test is opened and makes the next onResume close this screen; any
 * activity result also closes it with result code 2333.
 */
package co.valmera.app.ui.student.peerchallenge

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.peerchallenge.BatchDetailModel
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.Utility
import co.valmera.app.data.remote.config.AppConfig
import co.valmera.vs.R

import com.google.gson.Gson

import co.valmera.app.data.DataManager
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.ui.base.ActivityComponent
import core.app.shared.ui.student.peerchallenge.PeerChallengeViewModel
import core.app.shared.ui.student.peerchallenge.PeerChallengeViewModelFactory
import co.valmera.app.utils.NetworkUtils
import co.valmera.app.utils.rx.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_peer_challenge_web_view.*

import javax.inject.Inject

class PeerChallengeWebViewActivity : BaseActivity() {

    private lateinit var progressBar: ProgressBar
    private lateinit var viewModel: PeerChallengeViewModel
    /**
     * Set in onCreate before setupWebView reads it; stays unset when onCreate returns early on the
     * ADB check.
     */
    private lateinit var url: String
    private var testName: String? = null
    /**
     * Set once a test screen is launched, so that coming back here closes the page instead of
     * showing it again.
     */
    private var shouldFinish: Boolean = false

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    companion object {
        /**
         * Request code for WebTestActivity. onActivityResult does not check it, so any returning
         * result ends this screen.
         */
        private const val RC_VALMERA_WEB_TEST = 1324
    }

    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the window contents out of screenshots, screen recordings and the
        // recents thumbnail.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        setContentView(R.layout.activity_peer_challenge_web_view)

        progressBar = findViewById(R.id.pbPeerChallenge)

        // Must run before the ViewModel factory is built, because the factory reads the injected
        // lateinit fields and would throw if they were unset.
        injectDependencies()

        // Returning here leaves viewModel and url unset, so no page is loaded while the content
        // dialog is shown.
        if (isAdbEnabled) {
            showContentDialog()
            return
        }

        viewModel = ViewModelProvider(
            this,
            PeerChallengeViewModelFactory(
                dataManager,
                compositeDisposable,
                schedulerProvider
            )
        ).get(PeerChallengeViewModel::class.java)


        // Deep-link launch. If isValidDeeplink() is false, or parsing fails, url falls back to an
        // existing PARAM_URL extra or to "".
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            if (viewModel.isValidDeeplink()) {
                try {
                    // A null data URI throws here and is swallowed by the catch below, like a
                    // Base64 decode failure.
                    val uri: Uri = intent.data!!
                    val pathSegments = uri.pathSegments
                    // For a path /a/b/<encoded>/<title>, the segments are [a, b, <encoded>,
                    // <title>]: index 2 holds the Base64 URL and index 3 the optional title.
                    if (pathSegments.size > 2) {
                        val url = pathSegments[2]
                        var decodedUrl = String(Base64.decode(url, Base64.DEFAULT))

                        if (decodedUrl.contains("{hash}")) {
                            // A null hash replaces the {hash} placeholder with an empty string.
                            val hash = viewModel.hash()?: ""
                            decodedUrl = decodedUrl.replace("{hash}", hash)
                        }
                        // A page on another host is not loaded: it would get the app's JavaScript bridge.
                        if (Uri.parse(decodedUrl).host == Uri.parse(AppConfig.getUrl()).host) {
                            // The host must match the configured app host exactly; otherwise
                            // PARAM_URL is left as it was.
                            intent.putExtra("PARAM_URL", decodedUrl)
                        }

                        if (pathSegments.size > 3) {
                            intent.putExtra("PARAM_TITLE", pathSegments[3])
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (!intent.hasExtra("PARAM_URL")) {
            this.showMessageRes(R.string.error_loading_data)
            finish()
            return
        }

        // Configure the toolbar
        val title = intent.getStringExtra("PARAM_TITLE") ?: getString(R.string.app_name)
        // May be "", for example after a rejected deep link; loadUrl is still called with it.
        url = intent.getStringExtra("PARAM_URL") ?: ""
        testName = intent.getStringExtra("PARAM_TEST_NAME") ?: ""
        setupToolbar(title)

        setupWebView()
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
    }

    private fun setupToolbar(title: String) {
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setTitle(title)
            setDisplayShowTitleEnabled(true)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Both observers are registered before the page loads, so bridge calls that post to the
        // ViewModel reach these handlers; LiveData only delivers while this activity is at least
        // started.
        viewModel.testLinkLiveData()?.observe(this, Observer { testLinkModel ->
            handleTestLink(testLinkModel)
        })

        viewModel.backRequestLiveData()?.observe(this, Observer { event ->
            handleBackRequest(event)
        })

        wvPeerChallenge.settings.javaScriptEnabled = true
        // Cookies are accepted, including third-party cookies for this WebView on Lollipop and
        // later.
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.allowFileSchemeCookies()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(wvPeerChallenge, true)
        }

        wvPeerChallenge.webViewClient = ProgressWebViewClient(progressBar)
        wvPeerChallenge.webChromeClient = ConsoleLogChromeClient()
        // The bridge is exposed to page scripts as window.mobile; it is registered before loadUrl
        // so the first page already sees it.
        wvPeerChallenge.addJavascriptInterface(JsBridge(
            viewModel,
            this,
            organizationId.toInt(),
            object : BackPressListener {
                // Bridge methods run on a WebView background thread, so the back action is posted
                // to the UI thread.
                override fun onBackRequested() {
                    runOnUiThread {
                        onBackPressed()
                    }
                }
            }
        ), "mobile")

        // The final layer type depends on the SDK: hardware on KitKat and later, software from
        // Honeycomb to Jelly Bean MR2, and this software setting on anything older.
        wvPeerChallenge.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null)
        wvPeerChallenge.settings.javaScriptCanOpenWindowsAutomatically = true
        wvPeerChallenge.settings.setAppCacheEnabled(false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wvPeerChallenge.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wvPeerChallenge.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else if (Build.VERSION.SDK_INT in Build.VERSION_CODES.HONEYCOMB..Build.VERSION_CODES.JELLY_BEAN_MR2) {
            wvPeerChallenge.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        wvPeerChallenge.loadUrl(url)
    }

    /**
     * Every returning activity ends this screen with result 2333, whatever the request code or
     * result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(2333)
        finish()
    }

    /**
     * Picks the test screen: PRO_PROFS tests open WebTestActivity for a result. Other tests open
     * InstructionsActivity when isNative is null or YES, and CMSWebviewActivity otherwise.
     */
    private fun handleTestLink(testLinkModel: TestLinkModel) {
        val testLink = testLinkModel.data
        // Set before launching, so that onResume closes this screen when the user comes back.
        shouldFinish =true
        if (testLink.onlineTestType == AppConstants.ONLINE_TEST_TYPE.PRO_PROFS.value) {
            val testBaseModel = TestBaseModel()
            testBaseModel.testName = testName
            startActivityForResult(
                Intent(this, WebTestActivity::class.java)
                    .putExtra("PARAM_TEST", testBaseModel)
                    .putExtra("PARAM_URL", testLink.url),
                RC_VALMERA_WEB_TEST
            )
        } else {
            testLink.run {
                // A missing isNative value is treated the same as YES.
                if (isNative == null || isNative == AppConstants.STATUS.YES.value){
                    Intent(this@PeerChallengeWebViewActivity, InstructionsActivity::class.java).run {
                        putExtra("PARAM_TEST_ID", testId)
                        putExtra("PARAM_CMS_ACT", testLink.cmsAccessToken)
                        startActivity(this)
                        // Native tests replace this screen instead of returning to it.
                        this@PeerChallengeWebViewActivity.finish()
                    }
                }else{
                    // Inside testLink.run, url resolves to testLink.url (the innermost receiver),
                    // not to the activity's url field.
                    startActivityForResult(
                        Intent(
                            this@PeerChallengeWebViewActivity,
                            CMSWebviewActivity::class.java
                        ).putExtra(
                            "PARAM_CMS_URL",
                            url
                        ),
                        101
                    )
                }

            }
        }

    }

    /**
     * The event string is not used; any back request from the view model closes the screen.
     */
    private fun handleBackRequest(event: String) {
        onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow finishes directly, without going through onBackPressed.
            android.R.id.home -> {
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Besides closing, this sets result 2333 and clears the WebView cache, including files on
     * disk.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        setResult(2333)
        wvPeerChallenge.clearCache(true)
        finish()
    }

    /**
     * The ADB check is repeated on every resume, so the content dialog follows the current
     * setting.
     */
    override fun onResume() {
        super.onResume()
        if (isAdbEnabled) {
            showContentDialog()
        } else {
            dismissContentDialog()
        }
        if (shouldFinish) {
            onBackPressed()
        }
    }

    /**
     * ProgressWebViewClient to load page with a progressbar
     */
    private class ProgressWebViewClient(val progressBar: ProgressBar?) : WebViewClient() {
        /**
         * When the device is offline, the WebView is hidden and a no-connection toast is shown.
         * Otherwise the toast shows the error description on Marshmallow and later, or a generic
         * message on older versions.
         */
        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: android.webkit.WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            if (!NetworkUtils.isConnected(view.context)) {
                view.visibility = View.INVISIBLE
                Toast.makeText(view.context, R.string.no_internet_connection, Toast.LENGTH_SHORT)
                    .show()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(view.context, error.description.toString(), Toast.LENGTH_SHORT)
                        .show()
                } else {
                    Toast.makeText(
                        view.context,
                        R.string.label_error_load_single_exclamation,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        /**
         * onPageStarted and onPageFinished toggle the spinner for each page load, including
         * redirects.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar?.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar?.visibility = View.VISIBLE
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val currentHost = view.url?.let { Uri.parse(it).host }
            if (currentHost != null && currentHost == Uri.parse(url).host) {
                view.loadUrl(url)
            } else {
                try {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return true
        }
    }

    /**
     * Lets JsBridge ask the activity to go back without holding a reference to the activity.
     */
    interface BackPressListener {
        fun onBackRequested()
    }

    private class JsBridge(
        val viewModel: PeerChallengeViewModel,
        val context: Context,
        val organizationId: Int,
        val listener: BackPressListener
    ) {

        @JavascriptInterface
        fun getRefreshAccessToken() {
            // Passes the organization id captured when the bridge was built, not a value sent by
            // the page.
            viewModel.refreshAccessToken(organizationId)
        }

        @JavascriptInterface
        fun onShareWhatsapp(data: String) {
            // Expects a JSON object; only its paramOne field is shared.
            val model = Gson().fromJson(data, DeeplinkModel::class.java)
            Utility.getInstance().shareOnWhatsApp(model.paramOne, context)
        }

        @JavascriptInterface
        fun attemptTestCallback(data: String) {
            val model = Gson().fromJson(data, BatchDetailModel::class.java)
            // Hands the batchTestId from the page's JSON to the view model.
            viewModel.updateBatchTestId(model.batchTestId)
        }

        @JavascriptInterface
        fun backButtonPressed() {
            listener.onBackRequested()
        }

        @JavascriptInterface
        fun clevertapEventsFire(obj: String) {
            try{
                // The JSON object becomes a map with Gson's default types, so numbers arrive as
                // Double; malformed input is caught and only logged.
                val hashMap = Gson().fromJson(obj, HashMap::class.java) as HashMap<String, Any>
                AnalyticsTracker.track(hashMap, context)
            }catch(e: Exception){
                e.printStackTrace()
            }
        }
    }

    class ConsoleLogChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            // Page console output goes to logcat under the tag "MSG"; the return value is left to
            // the default handling.
            Log.d("MSG", consoleMessage.message())
            return super.onConsoleMessage(consoleMessage)
        }
    }
}
