/*
 * Adds tappable rows for the station's phone number, website and donation address on top of the
 * HTML statement page, each only when the shared radio service manager supplies that value. A tap
 * on the phone row places a direct call, or asks for the call permission when it has not been
 * granted. A tap on the website or donation row opens the address in whichever app handles it.
 */
package com.allavia.radioapps.ui.fragments

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.allavia.radioapps.R
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.form.LabelRow

class AboutFragment : HtmlFragment()
{
    override fun getDataFileName(): String = "html/statement.html"

    override fun createComponents()
    {
        val radioServiceManager = RadioServiceManager.shared
        context?.let {
            radioServiceManager.phoneNumber?.let {
                phoneNumber ->
                val callView = LabelRow(it, it.getString(R.string.call_title))
                callView.value = phoneNumber
                callView.setOnClickListener { call(phoneNumber) }
                addRow(callView)
                callView.setBackgroundColor(radioServiceManager.backgroundColor)
            }

            radioServiceManager.website?.let {
                website ->
                val callView = LabelRow(it, it.getString(R.string.website_title))
                callView.value = website
                callView.setOnClickListener { open(website) }
                addRow(callView)
                callView.setBackgroundColor(radioServiceManager.backgroundColor)
            }

            radioServiceManager.donationURL?.let {
                    donationUrl ->
                val donationView = LabelRow(it, it.getString(R.string.donations_title))
                donationView.value = donationUrl
                donationView.setOnClickListener { open(donationUrl) }
                addRow(donationView)
                donationView.setBackgroundColor(radioServiceManager.backgroundColor)
            }
        }

        // Runs after the rows are added, so the statement's web view row is added below them.
        super.createComponents()
    }

    private fun call(number: String)
    {
        val intent = Intent(Intent.ACTION_CALL)
        // The trim drops leading and trailing spaces and control characters, so " 555 1234\n"
        // becomes "tel:555 1234".
        intent.data = Uri.parse("tel:${number.trim { it <= ' ' }}")
        activity?.let {
            // Without the permission this tap only requests it, with request code 10, and no call
            // is started.
            if (it.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 10)
            }
            else startActivity(intent)
        }
    }

    private fun open(website: String)
    {
        val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(website))
        try {
            // When the fragment is not attached to an activity, the tap does nothing.
            if (activity != null) startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // no app opens this address, so the tap does nothing
        }
    }
}
