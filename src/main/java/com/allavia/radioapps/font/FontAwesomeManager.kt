/*
 * Turns an icon-font glyph string into a centred text drawable of a given size in dip and a given
 * colour. The drawable is cached per code, size and colour, so repeated requests return the same
 * instance, and the typeface comes from FontManager's cache.
 */
package com.allavia.radioapps.font

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Layout
import android.util.TypedValue

object FontAwesomeManager {

    private val cache = HashMap<Int, Drawable>()

    /**
     * Example: code "a", size 24 and colour 0xFF000000 give the key text "a24/-16777216"; the
     * slash keeps the size digits apart from the colour digits.
     */
    private fun hash(code: String, size: Int, color: Int): Int =
            "$code$size/$color".hashCode()

    fun image(context: Context, code: String, size: Int, color: Int): Drawable =
    // get a convenient typeface
        run {
            val hash = hash(code, size, color)
            if (cache.containsKey(hash)) {
                cache[hash] ?: throw AssertionError("Set to null by another thread")
            } else {
                val font = FontManager.getTypeface(context,
                                                   FontManager.FONTAWESOME)
                val d = TextDrawable(context)
                d.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
                d.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                d.setTypeface(font)
                d.setTextColor(color)
                d.setText(code)
                cache[hash] = d
                d
            }
        }
}
