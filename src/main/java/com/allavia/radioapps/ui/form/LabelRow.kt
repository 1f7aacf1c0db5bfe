/*
 * Shows a read-only row that pairs an optional title with a text label holding the String value.
 * build inflates the label layout into the content view, drops the title margins when no title is
 * given and applies the title and text styles. valueUpdated copies the value and alignment into
 * the label, and setTitleVisibility hides or restores the title together with its margins.
 */
package com.allavia.radioapps.ui.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.allavia.radioapps.R

class LabelRow : Row<String> {
    companion object {
        /**
         * Held in the companion object, so one saved margin is shared by every LabelRow.
         */
        internal var savedMargin = 10
    }

    internal var textAlignment: Int = TEXT_ALIGNMENT_TEXT_END
    lateinit var labelView: TextView
        internal set

    override fun build() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.row_label, contentView, true)

        titleView = view.findViewById(R.id.row_label_title)
        labelView = view.findViewById(R.id.row_label_value)

        titleView?.text = title

        if (title.isNullOrEmpty()) {
            // Without a title the label takes the whole row
            val layoutParams = titleView!!.layoutParams as RelativeLayout.LayoutParams
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
            titleView?.layoutParams = layoutParams
        } else {
            titleView?.setTextAppearance(titleStyle)
        }

        labelView.setTextAppearance(textStyle)
    }

    override fun valueUpdated() {
        // A null value clears the label instead of keeping the previous text.
        if (value == null)
            labelView.text = ""
        else
            labelView.text = value
        labelView.textAlignment = textAlignment
    }

    constructor(context: Context, title: String) : super(context, title) {
        completeConstruction()
    }

    constructor(context: Context, title: String, textAlignment: Int) : super(context, title) {
        this.textAlignment = textAlignment
        completeConstruction()
    }

    fun setTitleVisibility(visibility: Int) {
        val layoutParams = titleView?.layoutParams as RelativeLayout.LayoutParams
        if (visibility == View.GONE) {
            // Keeps the current margin so a later visible call can put it back on both sides.
            savedMargin = layoutParams.leftMargin
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
        } else {
            layoutParams.leftMargin = savedMargin
            layoutParams.rightMargin = savedMargin
        }
        titleView?.layoutParams = layoutParams
        titleView?.visibility = visibility
    }
}
