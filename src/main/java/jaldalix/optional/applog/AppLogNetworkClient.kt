package jaldalix.optional.applog

import com.bytedance.applog.network.INetworkClient
import osdk.okhttp3.FormBody
import osdk.okhttp3.OkHttpClient
import osdk.okhttp3.Request

/** AppLog's requests through the host's HTTP client. */
class AppLogNetworkClient : INetworkClient {
    override fun post(url: String, form: Map<String, String>): String {
        val body = FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
        val response = client.newCall(Request.Builder().url(url).post(body).build()).execute()
        if (!response.isSuccessful) {
            throw java.io.IOException("http ${response.code()} for $url")
        }
        return response.body()?.string() ?: ""
    }

    companion object {
        private val client = OkHttpClient()
    }
}
