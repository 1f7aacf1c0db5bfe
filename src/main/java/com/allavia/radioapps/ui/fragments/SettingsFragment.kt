/*
 * Builds and runs a settings form: the user's name, nickname and phone number, a crash-reporting
 * switch, info rows that open alert dialogs, and an optional list of substations to choose from.
 * createComponents creates and styles the rows once, loadForm fills them from RadioServiceManager
 * and stored preferences, and onPause writes the text fields back into the service's user details.
 * Crash reporting is stored in AppPreferences only as the presence or absence of one key.
 * Substation rows are tracked in a separate list so they can be removed, rebuilt and given a check
 * mark for the active substation.
 */
package com.allavia.radioapps.ui.fragments

import android.app.AlertDialog
import android.graphics.drawable.Drawable
import com.allavia.radioapps.MainApplication
import com.allavia.radioapps.R
import com.allavia.radioapps.font.FontAwesomeManager
import com.allavia.radioapps.model.StationInfo
import com.allavia.radioapps.model.UserDetails
import com.allavia.radioapps.ui.form.FormFragment
import com.allavia.radioapps.ui.form.HeaderRow
import com.allavia.radioapps.ui.form.LabelRow
import com.allavia.radioapps.ui.form.Row
import com.allavia.radioapps.ui.form.RowCore
import com.allavia.radioapps.ui.form.SwitchRow
import com.allavia.radioapps.ui.form.TextFieldRow
import com.allavia.radioapps.ui.general.AppPreferences
import com.allavia.radioapps.ui.general.Messages
import com.allavia.radioapps.ui.style.Style
import com.allavia.radioapps.service.RadioServiceManager

class SettingsFragment : FormFragment() {

	/**
	 * The three text rows are filled from the service's user details in loadForm and read back in
	 * onPause.
	 */
	internal lateinit var userNameRow: TextFieldRow
	internal lateinit var userNicknameRow: TextFieldRow
	internal lateinit var phoneNumberRow: TextFieldRow
	internal lateinit var crashlyticsRow: SwitchRow

	/**
	 * Check-mark image for the active substation row; it is created in createComponents before any
	 * substation row needs it.
	 */
	private lateinit var selectedSubstationImage: Drawable

	/**
	 * Holds the substation header and label rows, so checkSubstationRows can remove them before
	 * rebuilding and selectStationRow can clear every mark.
	 */
	private var substationRows = ArrayList<RowCore>()

	override fun getTitle(): String  = getString(R.string.title_settings)

	// Crash reporting is enabled unless the disable key has been stored
	internal fun crashlyticsEnabled(): Boolean = AppPreferences.shared
		?.getString(MainApplication.disableCrashlyticsKey, null)
		?.let { false } ?: true

	/**
	 * Enabling deletes the key and disabling stores it; crashlyticsEnabled checks only whether the
	 * key exists, so the stored text is never read.
	 */
	internal fun setCrashlyticsEnabled(value: Boolean) {

		if (value) {
			AppPreferences.shared?.remove(MainApplication.disableCrashlyticsKey)
			return
		}
		AppPreferences.shared?.setString(MainApplication.disableCrashlyticsKey, "disabled")
	}

	override fun onPause() {
		super.onPause()

		// Reuses the service's existing user details if there are any; otherwise it starts from a
		// new object. It then copies all three text fields into it and assigns it back.
		val service = RadioServiceManager.shared
		val userDetails = service.userDetails?:UserDetails()
		userDetails.setUserNumber(phoneNumberRow.value)
		userDetails.setUserNickname(userNicknameRow.value)
		userDetails.setUserName(userNameRow.value)

		service.userDetails = userDetails

		val name = userNicknameRow.value?:""
		// The nickname, or an empty string if it is null, goes to applySecret; a non-null result
		// is shown as an info message.
		service.applySecret(name)?.let	{
			Messages.showInfo(it)
		}
	}


	override fun createComponents() {
		// Nothing is built when there is no context, so the rows are created only once a context
		// exists.
		super.setAddButtons(false)

		val service = RadioServiceManager.shared
		context?.let { context ->
			val appHeaderRow = HeaderRow(context, getString(R.string.settings_app_section_title)).apply {
				addRow(this)
			}

			val privacyRow = LabelRow(context, getString(R.string.settings_privacy_row_title ) ).apply {
				setAccessoryImage(FontAwesomeManager.image(context,
					getString(R.string.fa_info_circle) , 20, service.barColor))

				addRow(this)
				setOnClickListener { showPrivacyMessage() }
			}

			userNameRow = TextFieldRow(context, getString(R.string.settings_user_name_row_title ) ).apply {
				addRow(this)
			}
			userNicknameRow = TextFieldRow(context, getString(R.string.settings_user_nickname_row_title ) ).apply {
				addRow(this)
			}
			phoneNumberRow = TextFieldRow(context, getString(R.string.settings_phone_number_row_title ) ).apply {
				addRow(this)
			}

			val bugHeaderRow = HeaderRow(context, getString(R.string.settings_bug_section_title)).apply {
				addRow(this)
			}

			val crashInfoRow = LabelRow(context, getString(R.string.settings_crash_info_title)).apply {
				addRow(this)
				setAccessoryImage(FontAwesomeManager.image(context,
					getString(R.string.fa_info_circle) , 20, service.barColor))
				setOnClickListener { crashReportingTapped() }
			}

			crashlyticsRow = SwitchRow(context, getString(R.string.settings_crash_enabled_title)).apply {
				setOnRowChangedListener(object: Row.RowChangedListener<Boolean>{
					override fun rowChanged(value: Boolean?) {
						crashlyticsChanged(value!!)
					}
				})
				addRow(this)
				// The switch's starting value comes from the stored preference, not from a
				// default.
				value = crashlyticsEnabled()
			}

			Style(service).apply {
				style(appHeaderRow)
				style(privacyRow)
				style(bugHeaderRow)
				style(crashInfoRow)
				style(crashlyticsRow)
				style(userNameRow)
				style(userNicknameRow)
				style(phoneNumberRow)
			}
			// This must be assigned before checkSubstationRows, because addSubstations reads it
			// when it marks the active row.
			selectedSubstationImage = FontAwesomeManager.image(context,
				getString(R.string.fa_check) , 30, service.barColor)
			checkSubstationRows()
		}

	}

	private fun checkSubstationRows() {

		val service = RadioServiceManager.shared
		val context = this.context?:return
		// Removing the old rows first means a repeated call rebuilds the section rather than
		// adding a second copy; without multi-station support the section stays empty.
		substationRows.forEach { removeRow(it) }
		substationRows = ArrayList()
		if (!service.hasMultiStation()) {
			return
		}

		HeaderRow(context, context.getString(R.string.settings_substation_section_title)).apply {
			addRow(this)
			substationRows.add(this)
			Style(service).style(this)
		}

		addSubstations(RadioServiceManager.shared.getSubStations())
	}

	private fun addSubstations(info: List<StationInfo>) {
		val context = this.context?:return
		val service = RadioServiceManager.shared
		val style = Style(service)
		val activeSubStation = service.activeSubStation

		for (station in info) {
			LabelRow(context, station.stationName ?: "Unnamed substation").apply {
				addRow(this)
				style.style(this)

				// Rows are matched by substationId. If the active substation has id 2, only the
				// row with id 2 gets the check mark; if there is no active substation, no row is
				// marked.
				if (activeSubStation?.substationId == station.substationId) {
					setAccessoryImage(selectedSubstationImage)
				}

				// Inside apply, this is the LabelRow, so a tap records the station as active in
				// the service and then moves the mark to that row.
				setOnClickListener {
					RadioServiceManager.shared.activeSubStation = station
					selectStationRow(this)
				}
				substationRows.add(this)
			}
		}
	}

	private fun selectStationRow(row: LabelRow) {
		// The header row in the list is not a LabelRow, so the safe cast skips it.
		for (s in substationRows) {
			(s as? LabelRow)?.setAccessoryImage(null)
		}
		row.setAccessoryImage(selectedSubstationImage)
	}


	private fun showPrivacyMessage() {
		val builder = AlertDialog.Builder(this.activity)

		// set message of alert dialog
		builder.setTitle(R.string.settings_privacy_alert_title)
		builder.setMessage(R.string.settings_privacy_alert_message)

		builder.setNegativeButton(R.string.cancel, null)

		val alertDialog = builder.create()

		// show alert dialog
		alertDialog.show()
	}

	private fun crashReportingTapped() {
		val builder = AlertDialog.Builder(this.activity)

		// set message of alert dialog
		builder.setTitle(R.string.settings_crashlytics_alert_title)
		builder.setMessage(R.string.settings_crashlytics_alert_message)

		builder.setNegativeButton(R.string.cancel, null)

		val alertDialog = builder.create()

		// show alert dialog
		alertDialog.show()
	}

	/**
	 * Keeps the switch label in step with its state, then saves the choice to preferences.
	 */
	private fun crashlyticsChanged(value: Boolean) {
		if (!value) {
			crashlyticsRow.switch.text = getString(R.string.settings_crash_disabled_title)
		}
		else {
			crashlyticsRow.switch.text = getString(R.string.settings_crash_enabled_title)
		}
		setCrashlyticsEnabled(value)
	}

	/**
	 * Sets the switch label from the stored flag and fills the text rows only when the service has
	 * user details, then calls the base loadForm.
	 */
	override fun loadForm() {
		isEditable = true
		if (!crashlyticsEnabled()) {
			crashlyticsRow.switch.text = getString(R.string.settings_crash_disabled_title)
		}
		else {
			crashlyticsRow.switch.text = getString(R.string.settings_crash_enabled_title)
		}
		val service = RadioServiceManager.shared
		service.userDetails?.let	{
			userNicknameRow.value = it.userNickname
			userNameRow.value = it.userName
			phoneNumberRow.value = it.userNumber
		}
		super.loadForm()
	}

	override fun saveForm() {
	}

}
