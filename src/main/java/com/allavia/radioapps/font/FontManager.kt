/*
 * Loads each typeface from the app's assets once per path and keeps it in a map for reuse. It also
 * walks a view tree and applies a typeface to every TextView at or below the given view.
 */
package com.allavia.radioapps.font

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

object FontManager {

    val ROOT = "fonts/"
    val FONTAWESOME = ROOT + "fontawesome-webfont.ttf"
    val HEADER_FONT = ROOT + "ArchivoNarrow-Regular.otf"
    val FORM_TITLE_FONT = ROOT + "ArchivoNarrow-Regular.otf"

    private val cached = HashMap<String, Typeface>()

    fun getTypeface(context: Context, font: String): Typeface =
            cached[font] ?: let {
        val tf = Typeface.createFromAsset(context.assets, font)
        cached[font] = tf
        tf
            }

    fun markAsIconContainer(v: View,
                            typeface: Typeface) {
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                val child = v.getChildAt(i)
                // Recursion reaches nested groups, and views that are neither a group nor a
                // TextView are left unchanged.
                markAsIconContainer(child, typeface)
            }
        } else if (v is TextView) {
            v.setTypeface(typeface)
        }
    }
}
