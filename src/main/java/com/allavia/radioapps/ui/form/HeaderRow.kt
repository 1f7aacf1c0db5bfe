/*
 * Displays a section header row whose title text is the row's String value, with a configurable
 * alignment and an accompanying button. build inflates the header layout directly into the row and
 * styles the title, and valueUpdated then copies each new value into that title.
 */
package com.allavia.radioapps.ui.form

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.allavia.radioapps.R

class HeaderRow : Row<String> {
    /**
     * Read only in build, so it only affects the title if it is assigned before build runs.
     */
    internal var textAlignment = View.TEXT_ALIGNMENT_TEXT_START
    lateinit var buttonView: Button
        internal set

    override fun build() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.row_header, this, true)
        titleView = findViewById(R.id.row_header_title)
        titleView?.setTextAppearance(R.style.RowTitle)
        titleView?.textAlignment = textAlignment
        buttonView = findViewById(R.id.row_header_button)
    }

    override fun valueUpdated() {
        super.valueUpdated()
        // Relies on build having already found the title view.
        titleView!!.text = value
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        completeConstruction()
    }

    constructor(context: Context, title: String) : super(context, title) {
        this.value = title
        completeConstruction()
    }

    constructor(context: Context, title: String, textAlignment: Int) : super(context, title) {
        this.value = title
        this.textAlignment = textAlignment
        completeConstruction()
    }
}
