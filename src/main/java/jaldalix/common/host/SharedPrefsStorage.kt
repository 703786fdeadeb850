/*
 * Implements KeyValueStorage on Android SharedPreferences, where each repo name is a private
 * preferences file of that name. Every method first offers its arguments to PatchProxy with a
 * fixed method id. A non-null result is returned as the value, or, for void methods, ends the
 * call. Otherwise the call goes through getPreferences, which needs the application context stored
 * by init, so init must run before any read or write. Byte arrays are stored through the string
 * methods as Base64 text.
 */
package jaldalix.common.host

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class SharedPrefsStorage : KeyValueStorage {

    companion object {
        // Hot-fix hook; a non-null proxy result means a patch handled the call.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Set once by init to the application context. getPreferences force-unwraps it.
     */
    private var context: Context? = null
    private val TAG = "LuffySPStorage"
    /**
     * Guards init so that only the first successful call stores the context and preloads repos.
     */
    private val initialized = AtomicBoolean(false)

    override fun init(context: Context, list: List<String>?, executor: Executor) {
        // A non-null proxy result skips the whole body, so the initialized flag stays false and a
        // later call can still initialise.
        if (PatchProxy.proxy(arrayOf<Any?>(context, list, executor), this, changeQuickRedirect, false,
                "967d9936966fdcee6d9c88e83e26933b") != null) {
            return
        }
        // Later calls do nothing, even with another context or list.
        if (initialized.compareAndSet(false, true)) {
            // Storing applicationContext keeps the reference independent of any activity's
            // lifetime.
            this.context = context.applicationContext
            if (!list.isNullOrEmpty()) {
                for (item in list) {
                    // Opening each listed repo up front lets the platform start loading its file
                    // before the first read.
                    getPreferences(item)
                }
            }

        }
    }

    override fun getAll(repo: String): Map<String, Any> {
        val result = PatchProxy.proxy(arrayOf<Any?>(repo), this, changeQuickRedirect, false,
            "9b3e07e36b4edbd755988a6d683ec568")
        // Proxy results are cast to the method's return type, so a result of another type throws
        // ClassCastException.
        if (result != null) {
            return result.result as Map<String, Any>
        }
        // This is an unchecked cast of the platform's map, so values come back typed Any, exactly
        // as stored.
        return getPreferences(repo).all as Map<String, Any>
    }

    override fun getString(repo: String, key: String, defValue: String?): String? {
        val result = PatchProxy.proxy(arrayOf<Any?>(repo, key, defValue), this, changeQuickRedirect, false,
            "19e745a253042330ce56cd13e80d7eb3")
        if (result != null) {
            return result.result as String?
        }
        return getPreferences(repo).getString(key, defValue) ?: defValue
    }

    override fun getInt(repo: String, key: String, defValue: Int): Int {
        val result = PatchProxy.proxy(arrayOf<Any?>(repo, key, defValue), this, changeQuickRedirect, false,
            "0988abd63c96476ab29bd04d4a7e2d80")
        if (result != null) {
            return result.result as Int
        }
        return getPreferences(repo).getInt(key, defValue)
    }

    override fun getLong(repo: String, key: String, defValue: Long): Long {
        val result = PatchProxy.proxy(arrayOf<Any?>(repo, key, defValue), this, changeQuickRedirect, false,
            "022ed3a5e8ace2d7dc1e6089ad878166")
        if (result != null) {
            return result.result as Long
        }
        return getPreferences(repo).getLong(key, defValue)
    }

    override fun getFloat(repo: String, key: String, defValue: Float): Float {
        val result = PatchProxy.proxy(arrayOf<Any?>(repo, key, defValue), this, changeQuickRedirect, false,
            "8b0b291efe806f062bd2fde8fbc7a560")
        if (result != null) {
            return result.result as Float
        }
        return getPreferences(repo).getFloat(key, defValue)
    }

    override fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean {
        // The default is passed to the proxy as byte 1 or 0, not as a Boolean. putBoolean does the
        // same with its value.
        val result = PatchProxy.proxy(arrayOf<Any?>(repo, key, (if (defValue) 1 else 0).toByte()), this,
            changeQuickRedirect, false, "42e91c03a874d9ee0ecb81dcb9786884")
        if (result != null) {
            return result.result as Boolean
        }
        return getPreferences(repo).getBoolean(key, defValue)
    }

    override fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(repo, key, defValue), this, changeQuickRedirect, false,
            "eeab9c800d4c6da3dfceb27c81d2a17c")
        if (proxyResult != null) {
            return proxyResult.result as ByteArray
        }
        // Reads through getString, which runs its own proxy check. The empty default stands for a
        // missing key.
        val value = getString(repo, key, "")
        try {
            if (value != null && value.isNotEmpty()) {
                // Invalid Base64 throws IllegalArgumentException, which is caught below, so
                // corrupt data yields defValue just like a missing key.
                var result = Base64.decode(value.toByteArray(), Base64.DEFAULT)
                if (result != null) {
                    return result
                }
            }
        } catch (e: Throwable) {
            Log.e(TAG, "getBytes error $e")
        }
        return defValue
    }

    override fun getStringSet(repo: String, key: String, defValues: Set<String>): Set<String> {
        val result = PatchProxy.proxy(arrayOf<Any?>(repo, key, defValues), this, changeQuickRedirect, false,
            "10945797ff617e6ef7ea7c61349e86a7")
        if (result != null) {
            return result.result as Set<String>
        }
        val value = getPreferences(repo).getStringSet(key, defValues)
        return value ?: defValues
    }

    override fun putString(repo: String, key: String, value: String?) {
        if (PatchProxy.proxy(arrayOf<Any?>(repo, key, value), this, changeQuickRedirect, false,
                "5785ef8e605b7faae0d4f780ab65d5aa") != null) {
            return
        }
        // apply updates the in-memory map at once and writes the file in the background, so a
        // failed disk write is not reported to the caller. Every put, remove and clear here works
        // this way.
        getPreferences(repo).edit().putString(key, value).apply()
    }

    override fun putInt(repo: String, key: String, value: Int) {
        if (PatchProxy.proxy(arrayOf<Any?>(repo, key, value), this, changeQuickRedirect, false,
                "7d1820ac6aa077a9f222c83dae7081e5") != null) {
            return
        }
        getPreferences(repo).edit().putInt(key, value).apply()
    }

    override fun putLong(repo: String, key: String, value: Long) {
        if (PatchProxy.proxy(arrayOf<Any?>(repo, key, value), this, changeQuickRedirect, false,
                "80a9cd7e62f24cd3643229f875a19f59") != null) {
            return
        }
        getPreferences(repo).edit().putLong(key, value).apply()
    }

    override fun putFloat(repo: String, key: String, value: Float) {
        if (PatchProxy.proxy(arrayOf<Any?>(repo, key, value), this, changeQuickRedirect, false,
                "a9093461b702dea66f3185375c45a45a") != null) {
            return
        }
        getPreferences(repo).edit().putFloat(key, value).apply()
    }

    override fun putBoolean(repo: String, key: String, value: Boolean) {
        if (PatchProxy.proxy(arrayOf<Any?>(repo, key, (if (value) 1 else 0).toByte()), this, changeQuickRedirect,
                false, "b07b52393e93999ca2007b9881c9da03") != null) {
            return
        }
        getPreferences(repo).edit().putBoolean(key, value).apply()
    }

    override fun putBytes(repo: String, key: String, value: ByteArray) {
        if (PatchProxy.proxy(arrayOf<Any?>(repo, key, value), this, changeQuickRedirect, false,
                "57259c96d39d5f8cd6504dfc924a447a") != null) {
            return
        }
        try {
            // DEFAULT wraps lines and ends with a newline, which the decode in getBytes accepts.
            // For example, bytes 1, 2, 3 are stored as "AQID\n".
            putString(repo, key, String(Base64.encode(value, Base64.DEFAULT)))
        } catch (e: Throwable) {
            // On any failure, the error is logged and nothing is written.
            Log.e(TAG, "putBytes error $e")
        }
    }

    override fun putStringSet(repo: String, key: String?, values: Set<String>?) {
        if (PatchProxy.proxy(arrayOf<Any?>(repo, key, values), this, changeQuickRedirect, false,
                "f90c98f34e2032d1ade6e4bb7f48f290") != null) {
            return
        }
        // A null values set removes the key, because the editor treats null the same as remove.
        getPreferences(repo).edit().putStringSet(key, values).apply()
    }

    override fun remove(repo: String, key: String) {
        if (PatchProxy.proxy(arrayOf<Any?>(repo, key), this, changeQuickRedirect, false,
                "d158a82dfc93a2fffb1de2a9b8f9f089") != null) {
            return
        }
        getPreferences(repo).edit().remove(key).apply()
    }

    override fun contains(repo: String, key: String): Boolean {
        val result = PatchProxy.proxy(arrayOf<Any?>(repo, key), this, changeQuickRedirect, false,
            "3f491f3777ce6d32770db389d79e8144")
        if (result != null) {
            return result.result as Boolean
        }
        return getPreferences(repo).contains(key)
    }

    override fun clear(repo: String) {
        if (PatchProxy.proxy(arrayOf<Any?>(repo), this, changeQuickRedirect, false,
                "013dd4a3ad1f8ebba0e080630fe1c4c0") != null) {
            return
        }
        // Empties only this repo's file; other repos are not touched.
        getPreferences(repo).edit().clear().apply()
    }

    private fun getPreferences(repo: String): SharedPreferences {
        // Even this private lookup goes to the proxy, so a patch can supply a different
        // SharedPreferences to every method above.
        val result = PatchProxy.proxy(arrayOf<Any?>(repo), this, changeQuickRedirect, false,
            "e75ee3c2b65b7605b7afb4186c69664f")
        if (result != null) {
            return result.result as SharedPreferences
        }
        // Before init, context is null and the !! throws NullPointerException. The same repo name
        // returns the platform's cached instance for that file.
        return context?.getSharedPreferences(repo, Context.MODE_PRIVATE)!!
    }

}
