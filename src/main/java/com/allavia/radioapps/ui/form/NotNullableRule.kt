/*
 * Fails only on a null value, returning the localized null message; every other value passes with
 * null.
 */
package com.allavia.radioapps.ui.form

import com.allavia.radioapps.R
import com.allavia.radioapps.ui.general.LocalApplication

class NotNullableRule<DataType: Any?>: Rule<DataType> {
    override fun validate(value: DataType?): String? {
        return if (value == null) {
            LocalApplication.context?.getString(R.string.rule_null)
        } else {
            null
        }
    }

    override fun hashCode() = "NotNullable".hashCode()
    /**
     * All instances compare equal, which matches the constant hashCode.
     */
    override fun equals(other: Any?) = other is NotNullableRule<*>
}
