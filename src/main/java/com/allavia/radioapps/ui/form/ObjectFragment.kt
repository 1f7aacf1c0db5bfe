/*
 * Base form fragment tied to one data object, taking its editable flag from the arguments bundle.
 */
package com.allavia.radioapps.ui.form

import android.os.Bundle

abstract class ObjectFragment<T>: FormFragment() {
    companion object {
        val EDITABLE_KEY = "editable"
    }

    var dataObject: T? = null

    abstract val modifiedObject: T

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // A bundle without the key leaves the form read-only.
        isEditable = args!!.getBoolean(EDITABLE_KEY, false)
    }
}
