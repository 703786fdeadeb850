/*
 * Gives the host one configuration object that forwards typed reads, writes, removals and listener
 * registration to a ConfigService. init picks that service once, as MainProcessService or
 * SubProcessService, according to the config's isMainProcess flag. Until init runs, service is
 * null: each getter logs an error and returns its default or an empty value, and each setter
 * except clear logs and returns. Each call to the service is wrapped in a catch of Throwable that
 * logs the message and falls back the same way. The opt-style readers take strings from the
 * "_gsdk_remote_config_repo" repo and turn them into JSON or numbers.
 */
package jaldalix.common.host

import android.content.Context

import com.bytedance.ttgame.library.luffy.Luffy
import com.bytedance.ttgame.library.luffy.core.RemoteConfigListener

import org.json.JSONArray
import org.json.JSONObject

/**
 * 公共配置服务，提供配置初始化与获取等能力
 */
class LuffyConfigImpl : Luffy() {
  private val TAG = "LuffyImpl"
  private var isMainProcess: Boolean = true
  private var context: Context? = null

  /**
   * Volatile, so a service assigned by init on one thread is seen by getters on others. It stays
   * null until init runs, and every public method checks it first.
   */
  @Volatile var service: ConfigService? = null

  override fun init(context: Context?, config: LuffyInitConfig?) {

    // Both arguments are forced with !!, so a null context or a null config throws here before any
    // service is created. Only the application context is kept in the field.
    this.context = context!!.applicationContext
    isMainProcess = config!!.isMainProcess

    // This flag decides which ConfigService backs every later call. Calling init again replaces
    // the service.
    if (isMainProcess) {
      service = MainProcessService(context, config)
      SdkLogger.logger.info(TAG, "do sdk init on main process")
    } else {
      service = SubProcessService(context, config)
      SdkLogger.logger.warn(TAG, "do sdk init on sub process")
    }
  }



  /**
   * Does nothing before init, because the safe call skips a null service.
   */
  override fun update() {
    service?.update()
  }

  //getter
  override fun getAll(repo: String): Map<String, Any?> {
    // service is a mutable property, so Kotlin cannot smart-cast it after this check. That is why
    // the call below still has to use ?. on it.
    return if (service != null) {
      try {
        // The result is cast to Map<String, Any>. A null result makes the cast throw, and the
        // catch turns that, like any other failure, into an empty map.
        service?.getAll(repo) as Map<String, Any>
      } catch (t: Throwable) {
        SdkLogger.logger.error(TAG, t.toString())
        hashMapOf()
      }
    } else {
      SdkLogger.logger.error(
        TAG, "service died or null", "getAll", "repo: $repo"
      )
      hashMapOf()
    }
  }

  override fun getString(repo: String, key: String, defValue: String?): String? {
    return if (service != null) {
      try {
        // A null answer from the service is replaced by defValue. So null comes back only when
        // defValue itself is null.
        service?.getString(repo, key, defValue) ?: defValue
      } catch (t: Throwable) {
        SdkLogger.logger.error(TAG, t.toString())
        defValue
      }
    } else {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "getString",
        "$repo+$key"
      )
      defValue
    }
  }

  /**
   * Same pattern as getString: a missing service, a throw or a null result each yield defValue.
   * For example, getInt("r", "k", 5) returns 5 before init.
   */
  override fun getInt(repo: String, key: String, defValue: Int): Int {
    return if (service != null) {
      try {
        service?.getInt(repo, key, defValue) ?: defValue
      } catch (t: Throwable) {
        SdkLogger.logger.error(TAG, t.toString())
        defValue
      }
    } else {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "getInt",
        "$repo+$key"
      )
      defValue
    }
  }

  override fun getLong(repo: String, key: String, defValue: Long): Long {
    return if (service != null) {
      try {
        service?.getLong(repo, key, defValue) ?: defValue
      } catch (t: Throwable) {
        SdkLogger.logger.error(TAG, t.toString())
        defValue
      }
    } else {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "getLong",
        "$repo+$key"
      )
      defValue
    }
  }

  override fun getFloat(repo: String, key: String, defValue: Float): Float {
    return if (service != null) {
      try {
        service?.getFloat(repo, key, defValue) ?: defValue
      } catch (t: Throwable) {
        SdkLogger.logger.error(TAG, t.toString())
        defValue
      }
    } else {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "getFloat",
        "$repo+$key"
      )
      defValue
    }
  }

  override fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean {
    return if (service != null) {
      try {
        service?.getBoolean(repo, key, defValue) ?: defValue
      } catch (t: Throwable) {
        SdkLogger.logger.error(TAG, t.toString())
        defValue
      }
    } else {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "getBoolean",
        "$repo+$key"
      )
      defValue
    }
  }

  /**
   * Byte-array read forwarded to getBytes. Like the other getters, it answers defValue when there
   * is no service, the call throws, or the result is null.
   */
  override fun a(repo: String, key: String, defValue: ByteArray): ByteArray? {
    return if (service != null) {
      try {
        service?.getBytes(repo, key, defValue) ?: defValue
      } catch (t: Throwable) {
        SdkLogger.logger.error(TAG, t.toString())
        defValue
      }
    } else {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "getBytes",
        "$repo+$key"
      )
      defValue
    }
  }

  /**
   * String-set read backed by getStringSet. It returns defValues in the same three fallback cases.
   */
  override fun a(repo: String, key: String, defValues: Set<String>): Set<String>? {
    return if (service != null) {
      try {
        service?.getStringSet(repo, key, defValues) ?: defValues
      } catch (t: Throwable) {
        SdkLogger.logger.error(TAG, t.toString())
        defValues
      }
    } else {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "getStringSet",
        "$repo+$key"
      )
      defValues
    }
  }

  /**
   * Writes give no result to the caller. Without a service the write is only logged as an error,
   * and a throw from the service is logged and swallowed, so the caller cannot tell whether the
   * value was stored.
   */
  override fun putString(repo: String, key: String, value: String?) {
    if (service == null) {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "putString",
        "$repo+$key"
      )
      return
    }

    try {
      service?.putString(repo, key, value)
    } catch (e: Throwable) {
      SdkLogger.logger.error(TAG, e.toString())
    }
  }

  override fun putInt(repo: String, key: String, value: Int) {
    if (service == null) {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "putInt",
        "$repo+$key"
      )
      return
    }
    try {
      service?.putInt(repo, key, value)
    } catch (e: Throwable) {
      SdkLogger.logger.error(TAG, e.toString())
    }
  }

  override fun putLong(repo: String, key: String, value: Long) {
    if (service == null) {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "putLong",
        "$repo+$key"
      )
      return
    }
    try {
      service?.putLong(repo, key, value)
    } catch (e: Throwable) {
      SdkLogger.logger.error(TAG, e.toString())
    }
  }

  override fun putFloat(repo: String, key: String, value: Float) {
    if (service == null) {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "putFloat",
        "$repo+$key"
      )
      return
    }
    try {
      service?.putFloat(repo, key, value)
    } catch (e: Throwable) {
      SdkLogger.logger.error(TAG, e.toString())
    }
  }

  override fun putBoolean(repo: String, key: String, value: Boolean) {
    if (service == null) {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "putBoolean",
        "$repo+$key"
      )
      return
    }
    try {
      service?.putBoolean(repo, key, value)
    } catch (e: Throwable) {
      SdkLogger.logger.error(TAG, e.toString())
    }
  }

  /**
   * Byte-array write forwarded to putBytes. The log entry names putBytes, which tells its failures
   * apart from those of the other b overload.
   */
  override fun b(repo: String, key: String, value: ByteArray) {
    if (service == null) {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "putBytes",
        "$repo+$key"
      )
      return
    }
    try {
      service?.putBytes(repo, key, value)
    } catch (e: Throwable) {
      SdkLogger.logger.error(TAG, e.toString())
    }
  }

  /**
   * String-set write. Here key and value may be null, and they are passed to putStringSet as
   * given.
   */
  override fun b(repo: String, key: String?, value: Set<String>?) {
    if (service == null) {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "putStringSet",
        "$repo+$key"
      )
      return
    }
    try {
      service?.putStringSet(repo, key, value)
    } catch (e: Throwable) {
      SdkLogger.logger.error(TAG, e.toString())
    }
  }

  /**
   * Removal follows the same log-and-return rule as the writes when no service exists.
   */
  override fun remove(repo: String, key: String) {
    if (service == null) {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "remove",
        "$repo+$key"
      )
      return
    }
    try {
      service?.remove(repo, key)
    } catch (e: Throwable) {
      SdkLogger.logger.error(TAG, e.toString())
    }
  }

  /**
   * Returns false both when the key is absent and when no answer can be had. So false does not
   * prove the key is missing.
   */
  override fun contains(repo: String, key: String): Boolean {
    if (service == null) {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "contains",
        "$repo+$key"
      )
      return false
    }
    return try {
      service?.contains(repo, key) ?: false
    } catch (e: Throwable) {
      SdkLogger.logger.error(TAG, e.toString())
      false
    }
  }

  /**
   * Unlike the other writes, a missing service is not logged here; the safe call simply skips the
   * clear.
   */
  override fun clear(repo: String) {
    try {
      service?.clear(repo)
    } catch (e: Throwable) {
      SdkLogger.logger.error(TAG, e.toString())
    }
  }

  /**
   * callbackOnMain reaches the service only inside the RemoteConfigListenerWrapper built below,
   * together with the caller's listener.
   */
  override fun addRemoteUpdateListener(key: String, listener: RemoteConfigListener?, callbackOnMain: Boolean) {
    if (service == null) {
      SdkLogger.logger.error(
        TAG,
        "service died or null",
        "addRemoteUpdateListener"
      )
      return
    }
    try {
      service?.addListener(key, RemoteConfigListenerWrapper(
        listener,
        callbackOnMain
      ))
    } catch (e: Throwable) {
      SdkLogger.logger.error(TAG, e.toString())
    }
  }

  /**
   * Reads the key as a string from the remote repo. Null or empty text gives an empty JSONObject.
   * Text the JSONObject constructor rejects makes it throw, and the catch also maps that to an
   * empty object.
   */
  override fun optJsonObject(key: String): JSONObject {
    return if (service != null) {
      try {
        val json = service?.getString("_gsdk_remote_config_repo", key, "")
        if (json.isNullOrEmpty()) {
          JSONObject()
        } else {
          JSONObject(json)
        }
      } catch (t: Throwable) {
        SdkLogger.logger.error(TAG, t.toString())
        JSONObject()
      }
    } else {
      SdkLogger.logger.error(
        TAG, "service died or null", "optJsonObject"
      )
      JSONObject()
    }
  }

  /**
   * 获取JsonArray参数
   */
  override fun bM(key: String): JSONArray {
    // Array counterpart of optJsonObject, logged as optJsonArray. Null or empty text gives an
    // empty JSONArray, and text the constructor rejects is caught and also yields an empty array.
    return if (service != null) {
      try {
        val json = service?.getString("_gsdk_remote_config_repo", key, "")
        if (json.isNullOrEmpty()) {
          JSONArray()
        } else {
          JSONArray(json)
        }
      } catch (t: Throwable) {
        SdkLogger.logger.error(TAG, t.toString())
        JSONArray()
      }
    } else {
      SdkLogger.logger.error(
        TAG, "service died or null", "optJsonArray"
      )
      JSONArray()
    }
  }

  /**
   * Returns the raw string stored under key in the remote repo. fallback is used when the service
   * is missing, the read throws, or the result is null.
   */
  override fun N(key: String, fallback: String): String {
    return if (service != null) {
      try {
        service?.getString("_gsdk_remote_config_repo", key, "")?: fallback
      } catch (t: Throwable) {
        SdkLogger.logger.error(TAG, t.toString())
        fallback
      }
    } else {
      SdkLogger.logger.error(
        TAG, "service died or null", "optString"
      )
      fallback
    }
  }

  /**
   * The Boolean, Double, Int and Long readers share one path: fetch the string from the remote
   * repo, then let RemoteConfigParser convert it.
   */
  override fun h(key: String, defValue: Boolean): Boolean {
    return if (service != null) {
      try {
        val valueString = service?.getString("_gsdk_remote_config_repo", key, "")
        // A null from the parser, or a throw from either step, yields defValue.
        RemoteConfigParser.instance.parseBoolean(valueString) ?: defValue
      } catch (t: Throwable) {
        SdkLogger.logger.error(TAG, t.toString())
        defValue
      }
    } else {
      SdkLogger.logger.error(
        TAG, "service died or null", "optBoolean"
      )
      defValue
    }
  }

  /**
   * Double reader on the same path as h, logged as optDouble when no service exists.
   */
  override fun a(key: String, defValue: Double): Double {
    return if (service != null) {
      try {
        val valueString = service?.getString("_gsdk_remote_config_repo", key, "")
        RemoteConfigParser.instance.parseDouble(valueString) ?: defValue
      } catch (t: Throwable) {
        SdkLogger.logger.error(TAG, t.toString())
        defValue
      }
    } else {
      SdkLogger.logger.error(
        TAG, "service died or null", "optDouble"
      )
      defValue
    }
  }

  /**
   * Int reader. For example, with no service g("k", 3) logs optInt and returns 3.
   */
  override fun g(key: String, defValue: Int): Int {
    return if (service != null) {
      try {
        val valueString = service?.getString("_gsdk_remote_config_repo", key, "")
        RemoteConfigParser.instance.parseInt(valueString) ?: defValue
      } catch (t: Throwable) {
        SdkLogger.logger.error(TAG, t.toString())
        defValue
      }
    } else {
      SdkLogger.logger.error(
        TAG, "service died or null", "optInt"
      )
      defValue
    }
  }

  /**
   * Long reader. A parser result of null, or any thrown error, gives defValue.
   */
  override fun c(key: String, defValue: Long): Long {
    return if (service != null) {
      try {
        val valueString = service?.getString("_gsdk_remote_config_repo", key, "")
        RemoteConfigParser.instance.parseLong(valueString) ?: defValue
      } catch (t: Throwable) {
        SdkLogger.logger.error(TAG, t.toString())
        defValue
      }
    } else {
      SdkLogger.logger.error(
        TAG, "service died or null", "optLong"
      )
      defValue
    }
  }

  companion object {
    /**
     * A single instance, built eagerly. It has no service until init is called on it.
     */
    val instance = LuffyConfigImpl()
  }
}
