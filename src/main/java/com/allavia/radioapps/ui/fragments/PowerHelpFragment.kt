package com.allavia.radioapps.ui.fragments

class PowerHelpFragment : HtmlFragment() {

    override val dataFileName = "html/power.html"
}
