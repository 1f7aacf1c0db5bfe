/*
 * Base fragment that answers every TitleBarSource query with an empty default (no title, no
 * buttons, never expanded) and adds helpers for back-stack navigation, hiding the keyboard and
 * driving an activity-level drawer. Subclasses set drawerLayoutId before onViewCreated, which
 * looks the drawer up in the activity; if no view has that id, the drawer helpers do nothing.
 */
package com.allavia.radioapps.ui.general

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

abstract class NavigationFragment : Fragment(), TitleBarSource {
    protected var drawerLayoutId:Int = 0

    protected var drawerLayout:DrawerLayout? = null

    /**
     * Always reports false and ignores assignments.
     */
    override var isExpanded: Boolean
        get() = false
        set(value) {
        }
    override fun getTitleId():Int {
        return 0
    }
    override fun getTitle():String? {
        return null
    }
    override fun getOptionsView():Fragment? {
        return null
    }
    override fun getLeftButtonCode():Int
    {
        return 0
    }
    override fun onLeftButtonClicked()
    {

    }
    override fun getRightButtonCode():Int
    {
        return 0
    }
    override fun onRightButtonClicked()
    {

    }
    override val isReady: Boolean
        get() = activity != null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the view found with that id is not a DrawerLayout.
        activity?.findViewById<View>(drawerLayoutId)?.let {
            drawerLayout = it as DrawerLayout
        }
    }

    fun push(fragment: Fragment)
    {
        hideKeyboard()
        activity?.supportFragmentManager?.let {
            // Replaces whatever is in this fragment's own container with the new fragment and
            // records the step, so pop returns here.
            it.beginTransaction().replace(id, fragment).addToBackStack(null).commit()
        }
    }
    protected fun pop()
    {
        hideKeyboard()
        val fm = activity?.supportFragmentManager
        fm?.popBackStack()
    }

    /**
     * Open the start drawer.
     */
    protected fun openDrawer()
    {
        drawerLayout?.run {
            openDrawer(Gravity.START)
        }
    }

    /**
     * Close all opened drawers.
     */
    protected fun closeDrawers()
    {
        drawerLayout?.closeDrawers()
    }

    protected fun hideKeyboard() {
        view?.also {
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.also {
                // Uses the window token of this fragment's view, so nothing is hidden when the
                // fragment has no view.
                it.hideSoftInputFromWindow(view?.windowToken, 0);
            }
        }
    }
}
