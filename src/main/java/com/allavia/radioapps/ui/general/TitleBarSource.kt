/*
 * Contract a screen implements so a title bar can read its title, options view and button codes
 * and forward left and right button clicks.
 */
package com.allavia.radioapps.ui.general

import androidx.fragment.app.Fragment

interface TitleBarSource
{
    val isReady:Boolean

    var isExpanded:Boolean

    fun getTitleId():Int
    fun getTitle():String?

    fun getOptionsView():Fragment?

    fun getLeftButtonCode():Int
    fun onLeftButtonClicked()

    fun getRightButtonCode():Int
    fun onRightButtonClicked()
}
