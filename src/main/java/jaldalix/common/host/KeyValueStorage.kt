/*
 * Declares typed storage split into named repos, where each read and write names a repo and a key.
 * Each getter also takes a default value. Unlike ConfigService, it has an init step and no remote
 * update or listeners.
 */
package jaldalix.common.host

import android.content.Context
import java.util.concurrent.Executor

/**
 * Typed key-value storage in named repos.
 */
interface KeyValueStorage {
    /**
     * MainProcessService calls this once in its constructor, before any get or put. It passes a
     * list holding only the remote-config repo name and the network executor.
     */
    fun init(context: Context, list: List<String>?, executor: Executor)
    fun getAll(repo: String): Map<String, Any>
    fun getString(repo: String, key: String, defValue: String?): String?
    fun getInt(repo: String, key: String, defValue: Int): Int
    fun getLong(repo: String, key: String, defValue: Long): Long
    fun getFloat(repo: String, key: String, defValue: Float): Float
    fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean
    fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray
    fun getStringSet(repo: String, key: String, defValues: Set<String>): Set<String>
    fun putString(repo: String, key: String, value: String?)
    fun putInt(repo: String, key: String, value: Int)
    fun putLong(repo: String, key: String, value: Long)
    fun putFloat(repo: String, key: String, value: Float)
    fun putBoolean(repo: String, key: String, value: Boolean)
    fun putBytes(repo: String, key: String, value: ByteArray)
    fun putStringSet(repo: String, key: String?, values: Set<String>?)
    fun remove(repo: String, key: String)
    fun contains(repo: String, key: String): Boolean
    fun clear(repo: String)
}
