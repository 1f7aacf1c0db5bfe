/*
 * Turns a string into a drawable by keeping one StaticLayout that every size- or shape-changing
 * setter rebuilds from the shared paint, text and alignment. draw() then positions that layout
 * inside the bounds. Colour, alpha and colour filter change only the paint, so they just ask for a
 * redraw.
 */
package com.allavia.radioapps.font

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import kotlin.math.ceil

/**
 * Draws a text, such as a FontAwesome glyph, as an image. Its intrinsic size is that of the text;
 * the alignment places the text in wider bounds, and it is centred vertically.
 */
class TextDrawable(private val context: Context) : Drawable() {

    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private var text: CharSequence = ""
    private var alignment = Layout.Alignment.ALIGN_NORMAL
    /**
     * Declared after paint, text and alignment, because makeLayout reads all three while the
     * object is still being initialised.
     */
    private var layout: StaticLayout = makeLayout()

    fun setText(value: CharSequence) {
        text = value
        layout = makeLayout()
    }

    fun setTextSize(unit: Int, size: Int) {
        // The unit is a TypedValue unit, converted with the screen's metrics; for example, 20 dp
        // at density 2 gives a 40 px text size.
        paint.textSize = TypedValue.applyDimension(unit, size.toFloat(), context.resources.displayMetrics)
        layout = makeLayout()
    }

    fun setTextAlign(value: Layout.Alignment) {
        alignment = value
        layout = makeLayout()
    }

    fun setTypeface(typeface: Typeface) {
        paint.typeface = typeface
        layout = makeLayout()
    }

    /**
     * The layout draws with this same paint object, so a new colour needs a redraw but not a new
     * layout.
     */
    fun setTextColor(color: Int) {
        paint.color = color
        invalidateSelf()
    }

    private fun makeLayout(): StaticLayout {
        // Rounded up so the text fits on one line without wrapping: a measured width of 39.2 px
        // gives 40.
        val width = ceil(Layout.getDesiredWidth(text, paint)).toInt()
        invalidateSelf()
        return StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(alignment)
            .setIncludePad(false)
            .build()
    }

    override fun getIntrinsicWidth(): Int = layout.width

    override fun getIntrinsicHeight(): Int = layout.height

    override fun draw(canvas: Canvas) {
        // The layout is only as wide as the text, so alignment is applied here. With bounds 100 px
        // wide and text 40 px wide, centred text starts at 30 and opposite text at 60; bounds
        // narrower than the text give a negative start.
        val space = bounds.width() - layout.width
        val left = when (alignment) {
            Layout.Alignment.ALIGN_CENTER -> space / 2f
            Layout.Alignment.ALIGN_OPPOSITE -> space.toFloat()
            else -> 0f
        }
        canvas.save()
        canvas.translate(bounds.left + left, bounds.top + (bounds.height() - layout.height) / 2f)
        layout.draw(canvas)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
