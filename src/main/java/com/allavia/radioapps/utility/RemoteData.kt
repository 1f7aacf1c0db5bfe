/*
 * Loads JSON records of type T as a list, a string-keyed map or a single object. It tries a chain
 * of sources: the HTTPS url, a bundled asset, and a private file holding the last good network
 * result. Each public fetch method starts a new thread and runs the matching doFetch method. That
 * method reads one source, caches a remote success, and on a null result recurses to the source's
 * next until the chain ends with an error. The only state shared between calls is the cache file
 * named by name, so list, map and single fetches on one instance overwrite each other's cache.
 */
package com.allavia.radioapps.utility

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.FieldNamingStrategy
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.allavia.radioapps.ui.general.LocalApplication
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Field
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlin.concurrent.thread

/**
 * name picks both the cache file and the asset json/<name>.json, and clazz is the Gson target for
 * every element read.
 */
class RemoteData<T>(val url:URL, val name:String, val clazz:Class<T>) {
    enum class DataSource {
        remote,
        local,
        saved;

        // Source to fall back to when this one yields no data
        val next:DataSource? get() {
            return when(this) {
                remote -> local
                local -> null
                saved -> remote
            }
        }
    }

    /**
     * When true, callbacks run on the background fetch thread instead of being posted to the main
     * looper, so the caller must switch threads for UI work.
     */
    var isWild = false

    /**
     * Null when there is no application context or files dir, which the callers treat as no saved
     * data. Readers and writers pass only file.name to openFileInput or openFileOutput, which
     * resolve it in that same files dir.
     */
    private val cachedFile:File? get() {
        val ctx = LocalApplication.context ?: return null
        val dir = ctx.filesDir ?: return null
        return File(dir, name)
    }

    /**
     * The top level must be a JSON array; any other shape throws in asJsonArray, is logged, and
     * returns null, which sends doFetch on to the next source.
     */
    private fun read(stream: InputStream):List<T>? {
        try {
            val reader = InputStreamReader(stream)
            val element = JsonParser().parse(reader)
            val list = element.asJsonArray
            val builder = GsonBuilder()
            // Fields are matched by lower-cased name, so a field stationId reads the key
            // "stationid"; save writes lists the same way so the cache round-trips.
            builder.setFieldNamingStrategy(object:FieldNamingStrategy {
                override fun translateName(field: Field): String {
                    return field.name.toLowerCase()
                }
            })
            val gson = builder.create()

            val results = ArrayList<T>()
            for (item in list) {
                val converted = gson.fromJson(item, clazz)
                results.add(converted)
            }
            stream.close()
            return results
        } catch (e:Exception) {
            stream.close()
            e.printStackTrace()
        }
        return null
    }

    /**
     * The top level must be a JSON object, and each property value becomes a T under its key.
     * Default naming is used here, unlike read, so JSON keys must match field names exactly.
     */
    private fun readMap(stream: InputStream):Map<String, T>? {
        try {
            val reader = InputStreamReader(stream)
            val element = JsonParser().parse(reader)
            val map = element.asJsonObject

            val builder = GsonBuilder()
            val serializer = builder.create()
            val results = mutableMapOf<String, T>()

            for (key in map.keySet()) {
                val converted = serializer.fromJson(map.get(key), clazz)
                results[key] = converted
            }
            stream.close()
            return results
        } catch (e:Exception) {
            stream.close()
            e.printStackTrace()
        }
        return null
    }

    /**
     * Converts the whole document into one T with default naming, matching how save writes a
     * non-list value.
     */
    private fun readSingle(stream:InputStream):T? {
        try {
            val reader = InputStreamReader(stream)
            val element = JsonParser().parse(reader)
            val builder = GsonBuilder()
            val serializer = builder.create()
            val converted = serializer.fromJson(element, clazz)
            stream.close()
            return converted
        } catch (e:Exception) {
            stream.close()
            e.printStackTrace()
        }
        return null
    }

    private fun getSavedData():List<T>? {
        try {
            // A missing cache file makes openFileInput throw, which is caught here and reported as
            // null, so the chain moves on.
            val file = cachedFile ?: return null
            val ctx = LocalApplication.context ?: return null
            return ctx.openFileInput(file.name).use { read(it) }
        } catch (e:Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun getSavedItem():T? {
        try {
            val file = cachedFile ?: return null
            val ctx = LocalApplication.context ?: return null
            return ctx.openFileInput(file.name).use { readSingle(it) }
        } catch (e:Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun getSavedMap():Map<String, T>? {
        try {
            val file = cachedFile ?: return null
            val ctx = LocalApplication.context ?: return null
            return ctx.openFileInput(file.name).use { readMap(it) }
        } catch (e:Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Failures to connect or read are caught and give null, as does a non-HTTPS url, because the
     * cast then throws. The returned stream is left open for the reader to close.
     */
    private fun getRemoteStream():InputStream? {
        try {
            LocalApplication.context ?: return null
            val connection = url.openConnection() as HttpsURLConnection
            connection.connect()
            return connection.getInputStream()
        } catch (e:Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Overwrites the single cache file with the fetched value. A write failure is only logged, so
     * the fetch still reports success.
     */
    private fun <Type> save(list:Type) {
        val ctx = LocalApplication.context ?: return
        val file = cachedFile ?: return
        try {
            val builder = GsonBuilder()
            // a list is read back with read(), whose field names are lower case
            if (list is List<*>) builder.setFieldNamingStrategy { it.name.toLowerCase() }
            val gson = builder.create()
            val jsonString = gson.toJson(list)
            ctx.openFileOutput(file.name, Context.MODE_PRIVATE).use {
                it.write(jsonString.toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getAppStream():InputStream? {
        // For name "stations" this opens assets/json/stations.json.
        val name = "json/${name}.json"
        try {
            val ctx = LocalApplication.context ?: return null
            return ctx.assets.open(name)
        } catch (e:Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Results arrive through callback exactly once, with either data or an Error and never both.
     */
    fun fetch(source: DataSource, callback:(List<T>?, Error?)->Unit) {
        thread {
            doFetch(source) { list, error ->
                if (this.isWild) {
                    callback(list, error)
                } else {
                    // A Handler is created per result to post the callback onto the main thread.
                    Handler(Looper.getMainLooper()).post { callback(list, error) }
                }
            }
        }
    }

    fun fetchMap(source: DataSource, callback:(Map<String, T>?, Error?)->Unit) {
        thread {
            doFetchMap(source) { map, error ->
                if (isWild) {
                    callback(map, error)
                } else {
                    Handler(Looper.getMainLooper()).post { callback(map, error) }
                }
            }
        }
    }

    fun fetchSingle(source: DataSource, callback:(T?, Error?)->Unit) {
        thread {
            doFetchSingle(source) { item, error ->
                if (isWild) {
                    callback(item, error)
                } else {
                    Handler(Looper.getMainLooper()).post { callback(item, error) }
                }
            }
        }
    }

    private fun doFetchSingle(source: DataSource, callback:(T?, Error?)->Unit) {
        // A chain visits at most three sources, so the recursion is at most three levels deep.
        val item = when(source) {
            DataSource.remote -> getRemoteStream()?.let { readSingle(it) }
            DataSource.local -> getAppStream()?.let { readSingle(it) }
            DataSource.saved -> getSavedItem()
        }
        if (item != null) {
            // Only remote results are cached, so data from the asset or the cache itself never
            // rewrites the file.
            if(source == DataSource.remote) {
                save(item)
            }
            callback(item, null)
        } else {
            val next = source.next
            if (next != null) {
                doFetchSingle(next, callback)
            } else {
                // Reached only when every source from the starting one onward returned null.
                callback(null, Error("No Data"))
            }
        }
    }

    private fun doFetchMap(source: DataSource, callback:(Map<String, T>?, Error?)->Unit) {
        val map = when(source) {
            DataSource.remote -> getRemoteStream()?.let { readMap(it) }
            DataSource.local -> getAppStream()?.let { readMap(it) }
            DataSource.saved -> getSavedMap()
        }
        // An empty map is non-null, so it counts as success, is cached, and stops the chain.
        if (map != null) {
            if(source == DataSource.remote) {
                save(map)
            }
            callback(map, null)
        } else {
            val next = source.next
            if (next != null) {
                doFetchMap(next, callback)
            } else {
                callback(null, Error("No Data"))
            }
        }
    }

    private fun doFetch(source: DataSource, callback:(List<T>?, Error?)->Unit) {
        val list = when(source) {
            DataSource.remote -> getRemoteStream()?.let { read(it) }
            DataSource.local -> getAppStream()?.let { read(it) }
            DataSource.saved -> getSavedData()
        }
        // Likewise, an empty array read from a source is accepted and ends the fallback instead of
        // trying the next source.
        if (list != null) {
            if(source == DataSource.remote) {
                save(list)
            }
            callback(list, null)
        } else {
            val next = source.next
            if (next != null) {
                doFetch(next, callback)
            } else {
                callback(null, Error("No Data"))
            }
        }
    }
}
