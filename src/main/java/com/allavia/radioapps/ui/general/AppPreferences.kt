/*
 * Stores strings, Gson-serialised objects and string-keyed maps in the app's default shared
 * preferences, behind a single instance that initialise creates from a context and exposes as
 * shared. Every setter writes through one shared editor and commits synchronously, so the value is
 * on disk when the call returns. Objects and maps are kept as JSON strings, so what setMap writes
 * is what getMap reads back, and getObject returns its default only when the key is absent.
 */
package com.allavia.radioapps.ui.general

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.util.HashMap

class AppPreferences private constructor(context: Context) {
    companion object {
        /**
         * Null until initialise runs; each later call replaces the instance with a new one.
         */
        var shared:AppPreferences? = null
            private set

        fun initialise(context:Context) {
            shared = AppPreferences(context)
        }
    }

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
    private val preferencesEditor = preferences.edit()

    // manage String values
    fun getString(key:String, def:String?):String?
    {
        // "&&&" marks a missing value when no default is given
        val value = preferences.getString(key, def ?: "&&&")
        // With def null, a missing key returns null; a stored value equal to the marker also comes
        // back as null.
        if (value == "&&&") {
            return null
        } else {
            return value
        }
    }
    fun setString(key:String, value:String)
    {
        preferencesEditor.putString(key, value)
        preferencesEditor.commit()
    }
    fun remove(key:String) {
        preferencesEditor.remove(key)
        preferencesEditor.commit()
    }

    // manage object values

    fun <T> getObject(key:String, def:T?, clazz:Class<T>):T? {
        val serialisedString = preferences.getString(key, null)
        if (serialisedString == null) {
            return def
        } else {
            val gson = Gson()
            return gson.fromJson<T>(serialisedString, clazz)
        }
    }
    fun <T> setObject(key:String, obj:T) {
        val gson = Gson()
        val serialisedString = gson.toJson(obj)
        preferencesEditor.putString(key, serialisedString)
        preferencesEditor.commit()
    }

    // manage map values

    fun <T> getMap(key:String, clazz: Class<T>):Map<String, T>
    {
        val serialisedString = preferences.getString(key, null)
        if (serialisedString == null) {
            return HashMap<String, T>()
        } else {
            val gson = Gson()
            // The map is read as a JSON object, then each value is parsed as clazz.
            val gsonMap:Map<String, JsonElement>? = gson.fromJson(serialisedString, object : TypeToken<Map<String, JsonElement>>() {}.type)
            // A stored JSON null makes Gson return a null map, which is answered with an empty
            // one.
            if (gsonMap != null) {
                var map:MutableMap<String, T> = HashMap<String, T>()
                for (key in gsonMap.keys) {
                    val value = gson.fromJson<T>(gsonMap[key], clazz)
                    map[key] = value
                }
                return map
            } else {
                return HashMap<String, T>()
            }

        }
    }
    fun <T> setMap(key:String, map:Map<String, T>) {
        // Stored as one JSON object whose values getMap later converts back to T one by one.
        setObject<Map<String, T>>(key, map)
    }
}
