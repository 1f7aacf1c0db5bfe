/*
 * Shows a sponsor's card as a dialog with no title bar and a transparent background. The view uses
 * the service's bar colours for the title, loads the sponsor logo with Glide and shows the website
 * as text. Tapping that text opens it as a link. The sponsor must be set before the view is
 * created, because it is read only in onCreateView.
 */
package com.allavia.radioapps.ui.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.allavia.radioapps.R
import com.allavia.radioapps.model.StationData
import com.allavia.radioapps.service.RadioServiceManager

class SponsorCardFragment:  DialogFragment() {

	var sponsor: StationData.Sponsor? = null

	private lateinit var titleView: TextView
	private lateinit var imageView: ImageView
	private lateinit var websiteView: TextView

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {

		(dialog?.window ?: activity?.window)?.also {
			it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
			it.requestFeature(Window.FEATURE_NO_TITLE)
		}

		val contentView = inflater.inflate(R.layout.card_sponsor, container, false)

		titleView = contentView.findViewById(R.id.sponsor_title)
		imageView = contentView.findViewById(R.id.sponsor_image)
		websiteView = contentView.findViewById(R.id.sponsor_website)

		val service = RadioServiceManager.shared
		// Without a context, the inflated view is returned without colours, title, logo or
		// website.
		val context = this.context?: return contentView

		titleView.setBackgroundColor(service.barColor)
		titleView.setTextColor(service.barIconColor)
		titleView.text = getString(R.string.sponsored_by_title)

		// When the sponsor or its logo is null, Glide is not called, so the image view keeps
		// whatever the layout gives it.
		sponsor?.logo?.also {
			Glide.with(context)
				.load(it)
				.placeholder(R.drawable.logo)
				.centerCrop()
				.into(imageView)
		}
		websiteView.text = sponsor?.website


		websiteView.setOnClickListener {
			websiteTapped()
		}
		return contentView
	}

	/**
	 * Reads the shown website text, parses it as a URI and sends it as a view intent. If no app
	 * can open it, ActivityNotFoundException is caught and nothing happens.
	 */
	fun websiteTapped() {
		websiteView.text?.let {
			val url = it.toString()
			val webIntent: Intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
			try {
				activity?.startActivity(webIntent)
			} catch (e: ActivityNotFoundException) {
				// no app opens this address, so the tap does nothing
			}
		}

	}

}
