/*
 * Colors form rows from the color values of a RadioService, read again on every call so that each
 * styling uses the service's current colors. Each row type has its own style overload, and all of
 * them except the header one go through styleRow for background, title, content and separator.
 * sharedStyle is a nullable slot for one instance shared across callers.
 */
package com.allavia.radioapps.ui.style

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import com.allavia.radioapps.service.RadioService
import com.allavia.radioapps.ui.form.ButtonRow
import com.allavia.radioapps.ui.form.HeaderRow
import com.allavia.radioapps.ui.form.LabelRow
import com.allavia.radioapps.ui.form.Row
import com.allavia.radioapps.ui.form.SwitchRow
import com.allavia.radioapps.ui.form.TextFieldRow
import com.allavia.radioapps.ui.form.WebViewRow

class Style {
    private val service : RadioService

    constructor(service: RadioService) {
        this.service = service
    }

    companion object {
        internal var sharedStyle : Style? = null
    }

    /**
     * Title and separator views are nullable, so rows without them get only background and content
     * colors.
     */
    private fun <T : Comparable<T>> styleRow(row: Row<T>) {
        row.setBackgroundColor(service.backgroundColor)
        row.titleView?.setTextColor(service.foregroundColor)
        row.contentView.setBackgroundColor(service.backgroundColor)
        row.separatorView?.setBackgroundColor(service.barColor)
    }

    fun style(webViewRow: WebViewRow) = styleRow(webViewRow)

    /**
     * Header rows use bar colors, and the separator matches the background so it does not show as
     * a line.
     */
    fun style(headerRow: HeaderRow) {
        headerRow.setBackgroundColor(service.barColor)
        headerRow.titleView?.setTextColor(service.barIconColor)
        headerRow.contentView.setBackgroundColor(service.barColor)
        headerRow.separatorView?.setBackgroundColor(service.barColor)
    }

    fun style(labelRow: LabelRow) {
        styleRow(labelRow)
        labelRow.labelView.setBackgroundColor(service.backgroundColor)
        labelRow.labelView.setTextColor(service.foregroundColor)
    }

    fun style(switchRow: SwitchRow) {
        styleRow(switchRow)

        val s = switchRow.switch
        // ColorStateList takes the first matching state set, so a disabled switch gets barColor
        // even when checked, a checked one gets barColor, and the empty set gives barIconColor
        // otherwise.
        s.setThumbTintList(ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()),
            intArrayOf(service.barColor, service.barColor, service.barIconColor)
        ))

        // Below Android N the track tint is not set, so the track keeps its default look.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // A disabled switch gets a green track and any other state gets a light gray one.
            s.setTrackTintList(ColorStateList(
                arrayOf(intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf()),
                intArrayOf(Color.GREEN, Color.LTGRAY))
            )
            s.setTrackTintMode(PorterDuff.Mode.OVERLAY)
        }

        s.setBackgroundColor(service.backgroundColor)
        s.setTextColor(service.foregroundColor)
        s.backgroundTintMode = PorterDuff.Mode.OVERLAY
    }

    fun style(buttonRow: ButtonRow) = styleRow(buttonRow)

    fun style(textFieldRow: TextFieldRow) = styleRow(textFieldRow)

}
