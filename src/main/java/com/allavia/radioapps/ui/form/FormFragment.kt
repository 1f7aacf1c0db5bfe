/*
 * Fragment that builds a vertical form inside a ScrollView. onCreateView inflates the layout,
 * calls createComponents where subclasses add rows, may append save and cancel buttons, and then
 * runs loadForm. Each row gets the form through setForm, so checkComponents can enable save only
 * while validate passes. onDestroyView removes every row, and the next view creation builds them
 * again.
 */
package com.allavia.radioapps.ui.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView

import com.allavia.radioapps.R
import com.allavia.radioapps.ui.general.NavigationFragment

abstract class FormFragment : NavigationFragment(), Form {

    protected lateinit var cancelButton: Button
    protected lateinit var scrollView: ScrollView
    protected lateinit var layout: LinearLayout
    protected var rows: MutableList<RowCore> = mutableListOf()
    protected var okButton: Button? = null
    var isEditable: Boolean = false
    protected var addButtons = true

    protected open fun loadForm() {
        for (row in rows) {
            // isEditable only reaches the rows here, so it must be set before the view is created
            // or loadForm must be run again.
            row.isEditable = isEditable
        }
        if (okButton != null)
            if (!isEditable)
                okButton!!.visibility = View.GONE
            else
                okButton!!.visibility = View.VISIBLE
    }

    override fun checkComponents() {
        val isValid = validate()
        // With no rows validate returns true, so save stays enabled.
        okButton?.setEnabled(isValid)
    }

    protected fun addRow(row: RowCore) {
        rows.add(row)
        row.setForm(this)
        // addView(View, Int) takes a child index. MATCH_PARENT is -1, which appends, so rows added
        // after the buttons end up below them.
        layout.addView(row.view(), LinearLayout.LayoutParams.MATCH_PARENT)
    }

    protected fun removeRow(row: RowCore) {
        rows.remove(row)
        layout.removeView(row.view())
    }

    protected fun destroyComponents() {
        for (row in rows) {
            layout.removeView(row.view())
        }
        rows.clear()
    }

    fun validate(): Boolean {
        for (row in rows) {
            // Stops at the first invalid row; later rows are not checked.
            if (!row.valid())
                return false
        }

        return true

    }

    fun setAddButtons(value: Boolean?) {
        // A null argument throws NullPointerException. The flag only matters if it is set before
        // onCreateView.
        addButtons = value!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_form, container, false)
        scrollView = view as ScrollView
        layout = scrollView.findViewById(R.id.object_layout)

        createComponents()

        if (addButtons) {

            //button
            okButton = Button(activity)
            okButton?.setText(getText(R.string.save))
            okButton?.setOnClickListener { saveForm() }
            // The buttons are added after createComponents, so they sit below the initial rows.
            layout.addView(okButton)

            cancelButton = Button(activity)
            cancelButton.setText(getText(R.string.cancel))
            // Cancel calls pop without calling saveForm.
            cancelButton.setOnClickListener { pop() }
            layout.addView(cancelButton)
        }

        loadForm()

        return scrollView

    }

    protected open fun createComponents() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing rows keeps the next onCreateView from adding createComponents rows on top of
        // the old ones.
        destroyComponents()
    }

    protected abstract fun saveForm()

}
