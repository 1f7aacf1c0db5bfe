/*
 * Shows a String value as HTML in a WebView inside a form row: build puts the WebView in the row's
 * content view, and each value update loads the text into it.
 */
package com.allavia.radioapps.ui.form

import android.content.Context
import android.util.Base64
import android.webkit.WebView
import android.widget.LinearLayout

class WebViewRow(context: Context, title: String) : Row<String>(context, title)
{
    private var webView: WebView? = null

    init
    {
        completeConstruction()
    }

    override fun build()
    {
        webView = WebView(context)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(5, 10, 5, 5)
        webView!!.layoutParams = params
        contentView.addView(webView)
    }

    /**
     * Relies on build having already created the WebView, because the non-null assertion throws
     * otherwise; a null value leaves the page as it was.
     */
    override fun valueUpdated()
    {
        super.valueUpdated()
        if (value != null)
            // The text is Base64-encoded and loaded with the "base64" encoding flag, so characters
            // such as '#' or '%' in the HTML are not read as URL syntax.
            webView!!.loadData(Base64.encodeToString(value!!.toByteArray(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64")
    }
}
