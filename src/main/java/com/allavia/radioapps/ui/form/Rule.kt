/*
 * Validation check that returns null when the value passes, otherwise a message.
 */
package com.allavia.radioapps.ui.form

interface Rule<T> {
    fun validate(value: T?):String?
}
