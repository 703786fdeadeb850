// Stand-in for the forum module's page (module not served): a web view on the forum URL.
package sh.lilith.lilithforum

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import java.lang.ref.WeakReference

class ForumActivity : Activity() {
    private lateinit var web: WebView

    internal fun load(url: String) = web.loadUrl(url)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = intent.getIntExtra(EXTRA_ORIENTATION, requestedOrientation)
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        web = WebView(this).apply {
            settings.javaScriptEnabled = true
            loadUrl(url)
        }
        setContentView(web)
        current = WeakReference(this)
        LilithForum.callback?.callback(LilithForum.CALLBACK_SHOW, url)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (current?.get() === this) current = null
        LilithForum.callback?.callback(LilithForum.CALLBACK_CLOSE, null)
    }

    companion object {
        const val EXTRA_URL = "forum_url"
        const val EXTRA_ORIENTATION = "forum_orientation"
        internal var current: WeakReference<ForumActivity>? = null
    }
}
