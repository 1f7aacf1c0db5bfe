/*
 * Contract a form uses to attach, validate, enable and display each row.
 */
package com.allavia.radioapps.ui.form

import android.view.View

interface RowCore {
    fun setForm(form: Form)

    fun form(): Form?

    var isEditable: Boolean

    fun valid():Boolean

    fun view():View

}
