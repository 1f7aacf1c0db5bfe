/*
 * Boolean form row shown as a single Android Switch. Construction runs build, which creates the
 * switch and sends every toggle into changedValue. valueUpdated mirrors the stored value back onto
 * the switch, and statusUpdated enables or disables it to follow isEditable.
 */
package com.allavia.radioapps.ui.form

import android.content.Context
import android.widget.LinearLayout
import android.widget.Switch

class SwitchRow(context: Context, title:String) : Row<Boolean>(context, title) {

    lateinit var `switch`:Switch
        internal set

    init {
        completeConstruction()
    }

    public override fun build() {
        val `switch` = Switch(context)
        `switch`.text = title
        `switch`.setOnCheckedChangeListener { _, checked -> changedValue(checked) }
        // Fixed height of 100 raw pixels, not dp.
        val layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 100)
        layoutParams.setMargins(15, 10, 15, 10)
        `switch`.layoutParams = layoutParams
        `switch`.setTextAppearance(titleStyle)
        this.`switch` = `switch`
        contentView.addView(`switch`)
    }

    override fun statusUpdated() {
        `switch`.isEnabled = isEditable
    }

    override fun valueUpdated() {
        super.valueUpdated()
        // A null value shows as unchecked.
        `switch`.isChecked = value == true
    }

    fun setTextOn(text:String) {
        // textOn and textOff are drawn only while showText is enabled.
        `switch`.showText = true
        `switch`.textOn = text
    }

    fun setTextOff(text:String) {
        `switch`.showText = true
        `switch`.textOff = text
    }
}
