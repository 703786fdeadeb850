/*
 * Serves every ConfigService read and write from a SharedPrefsStorage created with the service.
 * update() fetches the server's remote config on a network thread and stores each changed value as
 * text in the remote-config repo. It then calls the listeners registered for that key. Listeners
 * live in a concurrent map, so registration and notification may happen on different threads.
 */
package jaldalix.common.host

import android.content.Context
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import org.json.JSONObject
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Config service of the main process: repos kept in SharedPreferences; update() fetches the
 * remote config into the remote-config repo and tells the listeners of each changed key.
 */
open class MainProcessService(context: Context, config: LuffyInitConfig) : ConfigService {
    private val storage: KeyValueStorage = SharedPrefsStorage()
    /**
     * Copy-on-write lists let update iterate a key's listeners on the network thread while
     * addListener adds to them.
     */
    private val listeners = ConcurrentHashMap<String, MutableList<RemoteConfigListenerWrapper>>()

    init {
        storage.init(context, listOf(REMOTE_REPO), AppExecutors.getInstance().networkIO())
    }

    override fun update() {
        AppExecutors.getInstance().networkIO().execute {
            try {
                val core = CommonCoreData.getInstance()
                // Blocking read on the network executor: serverUrl, then the fixed path, with the
                // app id as a query parameter.
                val answer = URL("${core.config.serverUrl}$REMOTE_CONFIG_PATH?app_id=${core.config.appId}").readText()
                val data = JSONObject(answer).getJSONObject("data")
                for (key in data.keys()) {
                    // Every value is kept as its toString text. For example, {"a":1} stores "1",
                    // and a second update with 1 writes nothing and calls no listener. An update
                    // with 2 stores "2" and calls onUpdate("a", "2"). Keys the server stops
                    // sending stay stored.
                    val value = data.get(key).toString()
                    if (value != storage.getString(REMOTE_REPO, key, null)) {
                        storage.putString(REMOTE_REPO, key, value)
                        listeners[key]?.forEach { it.onUpdate(key, value) }
                    }
                }
            } catch (e: Exception) {
                // Network, JSON or missing-"data" failures end the loop here. Keys handled before
                // the failure keep their new values and their notifications.
                SdkLogger.logger.error(TAG, "update failed", e.toString())
            }
        }
    }

    override fun addListener(key: String, listener: RemoteConfigListenerWrapper) {
        // Kotlin's getOrPut on a ConcurrentMap uses putIfAbsent, so concurrent first registrations
        // for a key share one list. The same listener added twice is called twice.
        listeners.getOrPut(key) { CopyOnWriteArrayList() }.add(listener)
    }

    /**
     * The remaining methods pass straight to storage, so values written by update() are read with
     * getString on the remote-config repo.
     */
    override fun getAll(repo: String) = storage.getAll(repo)
    override fun getString(repo: String, key: String, defValue: String?) = storage.getString(repo, key, defValue)
    override fun getInt(repo: String, key: String, defValue: Int) = storage.getInt(repo, key, defValue)
    override fun getLong(repo: String, key: String, defValue: Long) = storage.getLong(repo, key, defValue)
    override fun getFloat(repo: String, key: String, defValue: Float) = storage.getFloat(repo, key, defValue)
    override fun getBoolean(repo: String, key: String, defValue: Boolean) = storage.getBoolean(repo, key, defValue)
    override fun getBytes(repo: String, key: String, defValue: ByteArray) = storage.getBytes(repo, key, defValue)
    override fun getStringSet(repo: String, key: String, defValues: Set<String>) = storage.getStringSet(repo, key, defValues)
    override fun putString(repo: String, key: String, value: String?) = storage.putString(repo, key, value)
    override fun putInt(repo: String, key: String, value: Int) = storage.putInt(repo, key, value)
    override fun putLong(repo: String, key: String, value: Long) = storage.putLong(repo, key, value)
    override fun putFloat(repo: String, key: String, value: Float) = storage.putFloat(repo, key, value)
    override fun putBoolean(repo: String, key: String, value: Boolean) = storage.putBoolean(repo, key, value)
    override fun putBytes(repo: String, key: String, value: ByteArray) = storage.putBytes(repo, key, value)
    override fun putStringSet(repo: String, key: String?, values: Set<String>?) = storage.putStringSet(repo, key, values)
    override fun remove(repo: String, key: String) = storage.remove(repo, key)
    override fun contains(repo: String, key: String) = storage.contains(repo, key)
    override fun clear(repo: String) = storage.clear(repo)

    companion object {
        private const val TAG = "LuffyMainProcess"
        private const val REMOTE_REPO = "_gsdk_remote_config_repo"
        private const val REMOTE_CONFIG_PATH = "/osdk/gamecp/config/v1/remote_config/"
    }
}
