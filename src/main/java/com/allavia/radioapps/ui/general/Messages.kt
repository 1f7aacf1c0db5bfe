/*
 * Shows long-duration toasts built from the toast_custom layout, filling its message and title
 * views. The public calls take the global LocalApplication context and do nothing when it is null,
 * and the resource-id overload resolves its string and hands it to the string overload. Info
 * toasts get a green background, the info_title title and sit at the top 10 pixels down, while
 * error toasts keep the layout's own background, take error_title and sit 120 pixels down.
 */
package com.allavia.radioapps.ui.general

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.allavia.radioapps.R

object Messages {
    fun showInfo(message:String) {
        val context = LocalApplication.context
        if (context != null) {
            // Inflating with a null parent creates the layout without attaching it anywhere; the
            // toast then takes it as its view.
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.toast_custom, null)
            layout.setBackgroundColor(context.getColor(R.color.green))
            // set the text in the view
            val text = layout.findViewById<TextView>(R.id.text_toast)
            text.text = message
            val title = layout.findViewById<TextView>(R.id.text_title)
            title.text = context.getString(R.string.info_title)
            val toast = Toast(context)
            toast.setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL,0, 10)
            toast.duration = Toast.LENGTH_LONG
            toast.view = layout
            toast.show()
        }
    }

    /**
     * Display error toast message
     *
     * @param activity - activity to display the message from
     * @param message - text message to display
     */
    private fun showError(activity: Activity, message: String) {
        // Inflate the Layout
        val layout = activity.layoutInflater.inflate(R.layout.toast_custom, null)
        // set the text in the view
        val text = layout.findViewById<TextView>(R.id.text_toast)
        text.text = message
        // This variant sets no title, so the title view keeps whatever the layout defines, and it
        // is centred vertically rather than pinned to the top.
        val toast = Toast(activity.applicationContext)
        toast.setGravity(Gravity.CENTER_VERTICAL,0, 120)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }

    /**
     * Display error toast message
     *
     * @param message - string resource id of the message
     */
    fun showError(message:Int) {
        val context = LocalApplication.context
        if (context != null) {
            // Throws if the id names no string resource.
            val stringMessage = context.getString(message)
            showError(stringMessage)
        }
    }

    fun showError(message:String) {
        val context = LocalApplication.context
        if (context != null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.toast_custom, null)
            // set the text in the view
            val text = layout.findViewById<TextView>(R.id.text_toast)
            text.text = message
            val title = layout.findViewById<TextView>(R.id.text_title)
            title.text = context.getString(R.string.error_title)
            val toast = Toast(context)
            toast.setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL,0, 120)
            toast.duration = Toast.LENGTH_LONG
            toast.view = layout
            toast.show()
        }
    }
}
