/*
 * Holds one station's display settings, links, sponsor and stream list, filled by Gson from a JSON
 * file in the app's assets. Both load overloads run the same steps: build the asset path, read the
 * whole file into a buffer, decode it as UTF-8, parse it to a JSON tree and map its root object
 * onto the target class.
 */
package com.allavia.radioapps.model

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.io.InputStream

class StationData {
    var active: Boolean = false

    var stationNumber: String? = null

    /**
     * true if multiple stations are available
     */
    var hasMultiStation: Boolean = false

    /**
     * background color
     */
    var backgroundColor: String? = null

    /**
     * foreground / text color
     */
    var foregroundColor: String? = null

    /**
     * Top bar background color
     */
    var barColor: String? = null

    /**
     * Top bar icon color
     */
    var barIconColor: String? = null

    /**
     * if true, the contact tab is shown
     */
    var showContactTab: Boolean = true

    private class User

    class Sponsor {
        var name: String = ""
        var logo: String = ""
        var website: String = ""
    }

    var sponsor: Sponsor? = null

    var website: String? = null
    var about: String? = null
    var podcastURL: String? = null
    var donationsURL: String? = null

    /**
     * Gson fills this from a JSON array of objects, each mapped onto a StationInfo by field name.
     */
    var streams: List<StationInfo> = emptyList()

    companion object {
        fun load(context: Context, filename: String): StationData? {
            return try {
                // For filename "main" the asset read is "json/main.json"; the extension must not
                // be passed in.
                val path = "json/" + filename + ".json"

                val inputStream: InputStream = context.getAssets()
                    .open(path)

                val size: Int = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()

                val json = String(buffer, Charsets.UTF_8)
                // Throws for malformed JSON, and asJsonObject below throws when the root is an
                // array or primitive; both land in the catch.
                val element = JsonParser().parse(json)

                val gson = GsonBuilder().create()
                gson.fromJson<StationData>(element.asJsonObject, StationData::class.java)
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        }

        // Same steps as the loader above, but deserializes into whatever class is passed, for
        // other asset JSON shapes.
        fun <T> load(context: Context, filename: String, clazz: Class<T>): T? {
            return try {
                val path = "json/" + filename + ".json"

                val inputStream: InputStream = context.getAssets()
                    .open(path)

                val size: Int = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()

                val json = String(buffer, Charsets.UTF_8)
                val element = JsonParser().parse(json)

                val gson = GsonBuilder().create()
                gson.fromJson<T>(element.asJsonObject, clazz)
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        }
    }
}
