/*
 * Rejects values strictly above a bound by returning a localized message, and returns null when
 * the value passes; with maximum 10, 12 fails while 10 and null pass.
 */
package com.allavia.radioapps.ui.form

import com.allavia.radioapps.R
import com.allavia.radioapps.ui.general.LocalApplication

class MaximumRule<T: Comparable<T>>(private val maximum: T): Rule<T> {
    override fun validate(value: T?): String? {
        return if (value != null && value > maximum) {
            val reference = LocalApplication.context?.getString(R.string.rule_maximum) ?: "%s"
            String.format(reference, maximum.toString())
        } else {
            null
        }
    }

    override fun hashCode() = "MinimumRule".hashCode()
}
