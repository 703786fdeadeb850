/*
 * onCreate takes the page either from the configured ID-certification URL or from the intent
 * extra, then builds the header, the close button and a WebView with JavaScript and DOM storage.
 * The page loads and registers itself in the shared openPages list. onDestroy unregisters it and
 * releases the bridge and the view. jsBridgeNotify lets outside code push JSON into the page
 * through the bridge.
 */
package com.galnotra.sdk.base.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.galnotra.sdk.R
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.js.SDKWebBizHandler
import com.galnotra.sdk.webkit.LLWebJSBridge
import org.json.JSONObject

/**
 * The SDK's web view: loads the page of its [WebViewParams] and gives it the JS bridge to [SDKWebBizHandler].
 * Started with the action [ACTION_IDENTIFY] it opens the ID-certification page of the settings.
 */
class FullScreenWebActivity : ComponentActivity() {

    private lateinit var webView: WebView
    private lateinit var bridge: LLWebJSBridge

    /**
     * webView is lateinit, so this throws when onCreate finished early without a page.
     */
    val currentUrl: String?
        get() = webView.url

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = if (intent.action == ACTION_IDENTIFY) {
            SDKConfig.getConfigParams().getIdCertificationUrl()?.let { WebViewParams(it) }
        } else {
            intent.getSerializableExtra(EXTRA_PARAMS) as? WebViewParams
        }
        // A page with no params or an empty URL closes before any view is set up. webView and
        // bridge then stay uninitialized, and the isInitialized checks below skip them.
        if (params == null || params.url.isEmpty()) {
            finish()
            return
        }
        requestedOrientation = params.orientation
        setContentView(R.layout.lilith_sdk_web_activity)
        findViewById<View>(R.id.lilith_sdk_web_header)!!.visibility = if (params.showHeader) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.lilith_sdk_web_title)!!.text = params.title ?: ""
        findViewById<View>(R.id.lilith_sdk_web_close)!!.apply {
            visibility = if (params.showCloseBtn) View.VISIBLE else View.GONE
            setOnClickListener { finish() }
        }
        webView = findViewById(R.id.lilith_sdk_web_view)!!
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        bridge = LLWebJSBridge(this, webView, SDKWebBizHandler(this))
        webView.addJavascriptInterface(bridge, LLWebJSBridge.NAME)
        webView.loadUrl(params.url)
        // The page is added only after setup succeeds, so finishAll sees only fully built pages.
        openPages.add(this)
    }

    fun currentOrientation(): Int = requestedOrientation

    fun jsBridgeNotify(json: JSONObject) = bridge.notify(json)

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back steps through the web history first. The activity closes only when there is no
        // earlier page, or when no WebView was built.
        if (::webView.isInitialized && webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        openPages.remove(this)
        if (::bridge.isInitialized) {
            bridge.destroy()
            webView.destroy()
        }
        super.onDestroy()
    }

    companion object {
        const val EXTRA_PARAMS = "web_view_params"
        const val ACTION_IDENTIFY = "com.galnotra.sdk.action.identify"

        /**
         * The list holds each page until its onDestroy. finishAll iterates over a copy, so pages
         * removing themselves do not disturb the loop.
         */
        private val openPages = mutableListOf<FullScreenWebActivity>()

        /** Closes every SDK web page that is open. */
        @JvmStatic
        fun finishAll() = openPages.toList().forEach { it.finish() }
    }
}
