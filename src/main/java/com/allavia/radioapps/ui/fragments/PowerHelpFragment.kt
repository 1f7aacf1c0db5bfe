/*
 * Supplies the inherited HTML display with the path of the power help page.
 */
package com.allavia.radioapps.ui.fragments

class PowerHelpFragment : HtmlFragment() {

    override fun getDataFileName() = "html/power.html"
}
