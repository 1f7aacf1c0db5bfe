/*
 * String form row with a title and a multi-line text field, both inflated from the row_field
 * layout. Each edit passes the whole text to changedValue. valueUpdated writes the stored value
 * back only when it differs from the field, so typing never rewrites the field under the user. An
 * optional length rule trims whitespace before it checks the bounds.
 */
package com.allavia.radioapps.ui.form

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import com.allavia.radioapps.R
import com.allavia.radioapps.ui.general.LocalApplication

class TextFieldRow(context: Context, title:String) : Row<String>(context, title) {


    internal lateinit var editView:EditText

    init {
        completeConstruction()
    }

    fun setLengthRange(minimum:Int?, maximum:Int?) {
        val rule = LengthRule(minimum, maximum)
        // Any earlier range is removed; a new one is added unless both bounds are null.
        rules.remove(rule)
        if (minimum != null || maximum != null) {
            rules.add(rule)
        }
        valueOk(valid())
    }

    override fun build() {

        // Inflated with attachToRoot true, so the returned view is contentView itself, and the
        // lookups below search the inflated children.
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.row_field, contentView, true)


        titleView = view.findViewById(R.id.row_field_title)
        editView = view.findViewById(R.id.row_field_value)

        titleView?.text = title
        titleView?.setTextAppearance(titleStyle)

        editView.setTextAppearance(textStyle)
        editView.minLines = 1
        // The field grows from one line up to six as the text wraps.
        editView.maxLines = 6
        editView.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Called on every edit with the full current text, not just the changed span.
                changedValue(s.toString())
            }
        })

    }

    /**
     * A rule set can hold at most one LengthRule, since every LengthRule equals every other and
     * all share one hash. Removing any instance drops the stored one, whatever its bounds.
     */
    inner class LengthRule(var min: Int?, var max: Int?) : Rule<String> {

        override fun validate(value: String?) : String? {
            LocalApplication.context?.let {
                if (value == null) {
                    return it.getString(R.string.rule_empty)
                }
                // Characters at or below space, such as spaces, tabs and newlines, are stripped
                // from both ends before measuring: with min 3, "  ab " becomes "ab", length 2, and
                // fails as too short.
                val valueStr = value.trim { it <= ' ' }
                min?.let {min ->
                    if (valueStr.length < min) return it.getString(R.string.rule_short)
                }
                max?.let {max ->
                    if (valueStr.length > max) return it.getString(R.string.rule_long)
                }
                return null
            }
            // Without an application context the rule still fails, with a fixed message.
            return "App has terminated."
        }

        override fun hashCode(): Int {
            return "StringLengthRule".hashCode()
        }

        override fun equals(other: Any?) = other is LengthRule
    }

    override fun valueUpdated()  {
        // setText is skipped when the text already matches, which keeps the cursor in place and
        // avoids firing the text watcher again while the user types.
        when (value) {
            null -> editView.setText("")
            else -> if (value != editView.text.toString()) editView.setText(value)
        }
    }

    override fun statusUpdated() {
        editView.isEnabled = isEditable
    }
}
