/*
 * Shows an HTML page from the app's assets in a single WebView row. getHtml reads the asset named
 * by getDataFileName and fills two placeholders: [Statement] becomes the manager's about text, or
 * the app's default statement string when that text is missing or empty, and [StationName] becomes
 * the app name. createComponents puts the result into a WebViewRow, adds the row and styles it
 * with the shared manager; saveForm does nothing.
 */
package com.allavia.radioapps.ui.fragments

import com.allavia.radioapps.R
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.form.FormFragment
import com.allavia.radioapps.ui.form.WebViewRow
import com.allavia.radioapps.ui.style.Style

open class HtmlFragment : FormFragment()
{
    /**
     * Subclasses override this to show a different asset path.
     */
    open fun getDataFileName(): String  = "html/statement.html"

    @Suppress("INT_CAST_IS_REDUNDANT")
    private fun getHtml(): String
    {
        try
        {
            context?.let {
                ctx ->
                ctx.assets?.let {
                    assets ->
                    assets.open(getDataFileName()).let {
                        istm -> val buffer = ByteArray(istm.available()).let { istm.read(it);it }
                        istm.close()
                        var dataString = String(buffer, Charsets.UTF_8)
                        var statement = context?.getString(R.string.about_statement)
                        RadioServiceManager.shared.let {
                            sharedRadioServiceManager ->
                            sharedRadioServiceManager.about?.let {
                                // An empty about string is ignored, so the default statement stays
                                // in place.
                                if (it.isNotEmpty()) statement = it
                            }
                        }
                        // replace swaps every occurrence of the placeholder, not just the first
                        // one.
                        dataString = dataString.replace("[Statement]", statement ?: "")
                        dataString = dataString.replace("[StationName]", getString(R.string.appName))
                        return dataString
                    }
                }
            }
        }
        catch (ex: Exception)
        {
            // Any failure, such as a missing asset, is only printed, and the method falls through
            // to return an empty page.
            ex.printStackTrace()
        }

        return ""

    }

    override fun getTitle(): String = getString(this.getTitleId())
    override fun getLeftButtonCode(): Int = R.string.fa_caret_left
    override fun onLeftButtonClicked() = pop()

    override fun createComponents()
    {
        isEditable = true
        setAddButtons(false)

        context?.let {

            RadioServiceManager.shared.let {
                radioServiceManager ->
                WebViewRow(it, "").let {
                    // The row's value setter triggers its valueUpdated, which loads this HTML into
                    // the web view.
                    webView -> webView.value = getHtml()
                    addRow(webView)
                    Style(radioServiceManager).style(webView)
                }
            }
        }
    }

    override fun loadForm() { super.loadForm() }
    override fun saveForm() { }
}
