/*
 * Form row whose content is a button filling the content area and labeled with the title. A tap
 * reports a value change through triggerValueChanged.
 */
package com.allavia.radioapps.ui.form

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

class ButtonRow(context: Context, title: String) : Row<String>(context, title) {

    override var title: String? = title
    set(value: String?) {
        field = value
        // Setting the title later also updates the title view, if there is one.
        titleView?.setText(field)
    }

    private lateinit var button: Button

    init {
        completeConstruction()
    }

    override fun build() {
        button = Button(context)
        button.text = title
        button.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        contentView.addView(button)

        button.setOnClickListener {
            triggerValueChanged()
        }
    }

    /**
     * Puts the listener on the button and replaces the handler that calls triggerValueChanged, so
     * taps stop reporting value changes.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        button.setOnClickListener(l)
    }

}
