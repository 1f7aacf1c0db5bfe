/*
 * Rejects values strictly below a bound by returning a localized message, and returns null when
 * the value passes; with minimum 5, 3 fails while 5 and null pass.
 */
package com.allavia.radioapps.ui.form

import com.allavia.radioapps.R
import com.allavia.radioapps.ui.general.LocalApplication

class MinimumRule<T: Comparable<T>>(private val minimum: T): Rule<T> {
    override fun validate(value: T?): String? {
        return if (value != null && value < minimum) {
            val reference = LocalApplication.context?.getString(R.string.rule_minimum) ?: "%s"
            String.format(reference, minimum.toString())
        } else {
            null
        }
    }

    override fun hashCode() = "MinimumRule".hashCode()
}
