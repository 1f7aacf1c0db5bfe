/*
 * Builds a form for sending a text message to the station or, with the switch on, a song request
 * that needs both an artist and a track. createComponents adds and styles the rows, loadForm
 * clears the text fields, and saveForm checks the trimmed input before passing it to the shared
 * radio service manager. The result callback brings the submit button back and shows a message,
 * but only while the fragment is at least started.
 */
package com.allavia.radioapps.ui.fragments

import android.view.View
import androidx.lifecycle.Lifecycle
import com.allavia.radioapps.R
import com.allavia.radioapps.service.BasicRadioService
import com.allavia.radioapps.service.RadioService
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.form.ButtonRow
import com.allavia.radioapps.ui.form.FormFragment
import com.allavia.radioapps.ui.form.Row
import com.allavia.radioapps.ui.form.SwitchRow
import com.allavia.radioapps.ui.form.TextFieldRow
import com.allavia.radioapps.ui.general.Messages
import com.allavia.radioapps.ui.style.Style

class RequestFragment : FormFragment() {
    internal lateinit var makeRequestSwitchRow: SwitchRow
    internal lateinit var artistRow: TextFieldRow
    internal lateinit var trackRow: TextFieldRow
    internal lateinit var messageRow: TextFieldRow

    override fun getTitle(): String {
        return getString(R.string.app_message)
    }

    override fun createComponents() {
        setAddButtons(false)

        isEditable = true

        // The rows are built only when the fragment has a context.
        this.getContext()?.let {
            messageRow = TextFieldRow(it, getString(R.string.request_enter_message_row_title)).also {
                // Makes the message field at least four lines tall.
                it.editView.minLines = 4
            }
            addRow(messageRow)

            makeRequestSwitchRow = SwitchRow(it, getString(R.string.request_switch_row))
            addRow(makeRequestSwitchRow)
            makeRequestSwitchRow.setOnRowChangedListener(object : Row.RowChangedListener<Boolean> {
                override fun rowChanged(value: Boolean?) {
                    // Expects the switch row to report a non-null value here.
                    switchChanged(value!!)
                }
            })

            trackRow = TextFieldRow(it, getString(R.string.request_track_row_title))
            addRow(trackRow)
            // The track and artist rows start hidden, and GONE also removes their space from the
            // layout until switchChanged shows them.
            trackRow.visibility = View.GONE

            artistRow = TextFieldRow(it, getString(R.string.request_artist_row_title))
            addRow(artistRow)
            artistRow.visibility = View.GONE

            val okButton = ButtonRow(it, getString(R.string.request_submit_title)).also {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        saveForm()
                    }
                })
            }
            addRow(okButton)

            val style = Style(RadioServiceManager.shared)
            style.style(messageRow)
            style.style(makeRequestSwitchRow)
            style.style(trackRow)
            style.style(artistRow)
            style.style(okButton)
        }
        super.createComponents()
    }

    private fun switchChanged(value: Boolean) {
        if (value) {
            trackRow.visibility = View.VISIBLE
            artistRow.visibility = View.VISIBLE
        } else {
            trackRow.visibility = View.GONE
            artistRow.visibility = View.GONE
        }
    }

    override fun loadForm() {
        super.loadForm()

        artistRow.value = ""
        messageRow.value = ""
        trackRow.value = ""
    }

    override fun saveForm() {
        val makeRequest = makeRequestSwitchRow.value ?: false
        // This trim removes every leading and trailing character whose code is at most a space, so
        // tabs and newlines go too: " Hello\n" becomes "Hello".
        val message = messageRow.value?.trim { it <= ' ' } ?: ""
        val track = trackRow.value?.trim { it <= ' ' } ?: ""
        val artist = artistRow.value?.trim { it <= ' ' } ?: ""

        // With the switch on, the message may be empty but artist and track are both required.
        // With it off, only the message is checked, and any text left in the hidden artist and
        // track fields is still sent.
        if (makeRequest) {
            if (artist.isEmpty() || track.isEmpty()) {
                Messages.showInfo(getString(R.string.request_no_artist_track_message))
                return
            }
        } else {
            if (message.isEmpty()) {
                Messages.showInfo(getString(R.string.request_no_message_message))
                return
            }
        }

        val radioServiceManager = RadioServiceManager.shared
        // Hides the submit button while the request is pending so it cannot be sent again. Each
        // callback branch shows the button again.
        okButton?.visibility = View.INVISIBLE
        radioServiceManager.request(artist, track, message, object : RadioService.Callback {
            override fun ok() {
                // Skips the UI updates if the fragment has dropped below STARTED before the
                // service answers.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    Messages.showInfo(getString(R.string.request_sent_message))
                    okButton?.visibility = View.VISIBLE
                    // After a successful send, all three text fields are cleared, but the switch
                    // keeps its state.
                    messageRow.value = ""
                    trackRow.value = ""
                    artistRow.value = ""
                }
            }

            override fun error(error: BasicRadioService.ServiceError) {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    Messages.showError(error.message)
                    okButton?.visibility = View.VISIBLE
                }
            }
        })
    }
}
