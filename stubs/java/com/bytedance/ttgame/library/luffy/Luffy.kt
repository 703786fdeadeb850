// Stand-in for the ttgame config library's base class (not served): the members its implementation overrides.
package com.bytedance.ttgame.library.luffy

import android.content.Context
import com.bytedance.ttgame.library.luffy.core.RemoteConfigListener
import jaldalix.common.host.LuffyInitConfig
import org.json.JSONArray
import org.json.JSONObject

abstract class Luffy {
    abstract fun init(context: Context?, config: LuffyInitConfig?)
    abstract fun update()
    abstract fun getAll(repo: String): Map<String, Any?>
    abstract fun getString(repo: String, key: String, defValue: String?): String?
    abstract fun getInt(repo: String, key: String, defValue: Int): Int
    abstract fun getLong(repo: String, key: String, defValue: Long): Long
    abstract fun getFloat(repo: String, key: String, defValue: Float): Float
    abstract fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean
    abstract fun a(repo: String, key: String, defValue: ByteArray): ByteArray?
    abstract fun a(repo: String, key: String, defValues: Set<String>): Set<String>?
    abstract fun putString(repo: String, key: String, value: String?)
    abstract fun putInt(repo: String, key: String, value: Int)
    abstract fun putLong(repo: String, key: String, value: Long)
    abstract fun putFloat(repo: String, key: String, value: Float)
    abstract fun putBoolean(repo: String, key: String, value: Boolean)
    abstract fun b(repo: String, key: String, value: ByteArray)
    abstract fun b(repo: String, key: String?, value: Set<String>?)
    abstract fun remove(repo: String, key: String)
    abstract fun contains(repo: String, key: String): Boolean
    abstract fun clear(repo: String)
    abstract fun addRemoteUpdateListener(key: String, listener: RemoteConfigListener?, callbackOnMain: Boolean)
    abstract fun optJsonObject(key: String): JSONObject
    abstract fun bM(key: String): JSONArray
    abstract fun N(key: String, fallback: String): String
    abstract fun h(key: String, defValue: Boolean): Boolean
    abstract fun a(key: String, defValue: Double): Double
    abstract fun g(key: String, defValue: Int): Int
    abstract fun c(key: String, defValue: Long): Long
}
