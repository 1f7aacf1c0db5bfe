/*
 * Base activity that shows one fragment at a time in the container whose id subclasses put in
 * frameId. setFragment empties the back stack and then replaces the container content. The active
 * flag follows onResume and onPause, so a swap only happens while the activity is resumed. A back
 * stack listener is added in onCreate and removed in onDestroy.
 */
package com.allavia.radioapps.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

open class FragmentActivity : androidx.fragment.app.FragmentActivity() {

    /**
     * Readable by callers, but only this class changes it; it is true from construction until the
     * first onPause.
     */
    var active = true
        private set
    private var activeFragment: Fragment? = null
    protected var frameId: Int = 0
    private var backstackListener: FragmentManager.OnBackStackChangedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backstackListener = object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
            }

        }
        supportFragmentManager.addOnBackStackChangedListener(backstackListener!!)
    }



    protected fun setFragment(f: Fragment) {
        // Does nothing if the fragment is already added, is already the current one, or the
        // activity is paused, so calling it twice with the same fragment is a no-op.
        if (!f.isAdded && f != activeFragment && active) {
            activeFragment = f

            val fragmentManager = supportFragmentManager
            // A null name with the inclusive flag pops every back stack entry, so the new fragment
            // becomes the only content.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(frameId, f)
            transaction.commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (backstackListener != null) {
            supportFragmentManager.removeOnBackStackChangedListener(backstackListener!!)
        }
    }

    override fun onPause() {
        super.onPause()
        // While false, setFragment ignores requests until onResume sets it back.
        active = false
    }

    override fun onResume() {
        super.onResume()
        active = true
    }

    class EmptyFragment : Fragment()

}
