/*
 * Base Android view for one validated form row that holds a comparable value. Subclasses must call
 * completeConstruction from their init. It lays out a content container beside an optional
 * accessory image, runs the subclass build, and only then marks the row built, so that later value
 * changes refresh the subclass views and recolor the background. User edits go through
 * changedValue, which validates against the rule set, notifies the change or invalid listener and
 * asks the owning form to recheck its components.
 */
package com.allavia.radioapps.ui.form

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.allavia.radioapps.R
import java.lang.ref.WeakReference

abstract class Row<DataType : Comparable<DataType>> : RelativeLayout, RowCore {

	/**
	 * Setting a value equal under isValueEqual does nothing. Before construction finishes only the
	 * field changes, because the subclass views that valueUpdated touches do not exist yet.
	 */
	var value: DataType? = null
		set(newvalue) {
			if (!isValueEqual(newvalue)) {
				field = newvalue
				if (built) valueUpdated()
				if (built) valueOk(valid())
			}
		}
	/**
	 * Held weakly so a row does not keep its form alive; form() returns null if it was never set
	 * or has already been collected.
	 */
	private var weakForm: WeakReference<Form>? = null

	lateinit var contentView: LinearLayout
		protected set

	protected val titleStyle:Int = R.style.subheading
	protected val textStyle:Int = R.style.body

	protected var editable_ = true

	protected var rules: MutableSet<Rule<DataType>> = hashSetOf()

	protected var activity:Activity? = null

	protected open var title: String? = null
		set(value) {
			field = value
			titleView?.text = value
		}

	var titleView: TextView? = null
		protected set
	protected lateinit var accessoryImage: ImageView

	var separatorView: View? = null
		protected set

	private var onRowChangedListener: RowChangedListener<DataType>? = null
	private var onRowInvalidListener: RowInvalidListener<DataType>? = null

	private var isHidden = false

	private var built = false

	protected constructor(activity:Activity, title: String):super(activity) {
		this.activity = activity
		this.title = title
	}

	protected constructor(context: Context, title: String):super(context) {
		this.title = title
	}

	protected constructor(context:Context, attrs: AttributeSet):super(context, attrs)

	fun isHidden(): Boolean {
		return this.isHidden
	}

	fun setHidden(value:Boolean) {
		if (value) this.visibility = View.GONE
		else this.visibility = View.VISIBLE

		this.isHidden = value
	}

	fun setNullable(value:Boolean) {
		// A fresh instance is made on each call, so remove only drops a stored rule that equals it
		// under the rule's own equals and hashCode. The background color is refreshed afterwards.
		val rule = NotNullableRule<DataType>()
		if (!value) {
			rules.add(rule)
		}
		else {
			rules.remove(rule)
		}
		valueOk(valid())
	}

	fun setAccessoryImage(drawable: Drawable?) {
		if (drawable == null) accessoryImage.visibility = View.GONE
		else {
			accessoryImage.visibility = View.VISIBLE
			accessoryImage.setImageDrawable(drawable)
		}
	}

	override var isEditable: Boolean
		get() = editable_
		set(editable) {
			this.editable_ = editable
			statusUpdated()
		}

	override fun form(): Form? {
		weakForm?.let {
			return it.get()
		}
		return null
	}

	override fun setForm(form: Form) {
		this.weakForm = WeakReference(form)
	}

	/**
	 * Returns false at the first rule whose validate yields a message; an empty rule set is always
	 * valid. The message itself is discarded here.
	 */
	override fun valid(): Boolean {
		var ok = true
		for (rule in rules) {
			ok = rule.validate(value) == null
			if (!ok) break
		}
		return ok
	}

	override fun view(): View {
		return this
	}

	// Builds the accessory image and content container, then lets the subclass fill the content
	protected fun completeConstruction() {

		val relativeLayout = RelativeLayout(context)
		relativeLayout.layoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
		this.addView(relativeLayout)

		// Generated ids let the content container be placed LEFT_OF the accessory image.
		val elementId = View.generateViewId()
		val accessoryId = View.generateViewId()

		accessoryImage = ImageView(context)
		accessoryImage.visibility = View.GONE
		accessoryImage.id = accessoryId

		val metrics = context.resources.displayMetrics
		// 30 dp in pixels, e.g. 60 px at density 2.0, so the icon keeps its physical size.
		val size = Row.toPixels(30, metrics)

		val layoutParams = RelativeLayout.LayoutParams(size, size)
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
		layoutParams.marginEnd = 15
		accessoryImage.layoutParams = layoutParams

		relativeLayout.addView(accessoryImage)

		contentView = LinearLayout(context)
		contentView.id = elementId
		contentView.minimumHeight = 40

		val contentLayoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
		contentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
		contentLayoutParams.addRule(RelativeLayout.LEFT_OF, accessoryId)
		contentView.layoutParams = contentLayoutParams

		relativeLayout.addView(contentView)

		val mainParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
		this.layoutParams = mainParams
		this.setBackgroundColor(context.getColor(R.color.colorAccent))

		// Subclass views are created here, and they must exist before built is set, since
		// valueUpdated and the value setter use them from then on.
		build()

		// Replaces the earlier minimum of 40 with the fixed preferred height, in raw pixels.
		contentView.minimumHeight = getPreferredHeight()

		// A subclass may set separatorView itself; otherwise a view with id row_separator is
		// looked up inside the content.
		if (separatorView == null) {
			separatorView = contentView.findViewById(R.id.row_separator)
		}

		built = true

		// Pushes any value assigned before construction into the freshly built views.
		valueUpdated()
	}

	protected abstract fun build()

	protected fun valueOk(ok: Boolean) {
		if (ok) {
			this.setBackgroundColor(context.getColor(R.color.colorAccent))
		}
		else {
			this.setBackgroundColor(context.getColor(R.color.red))
		}
	}

	protected open fun valueUpdated() {

	}

	protected open fun statusUpdated() {

	}

    /**
     * Entry point for user edits from subclass widgets. The setter already refreshes the views and
     * the color. Then one listener fires depending on validity, and the form rechecks its
     * components. Equal values are ignored, which stops widget-to-value-to-widget echo loops.
     */
    protected fun changedValue(newvalue: DataType) {
		if (!isValueEqual(newvalue)) {
			value = newvalue
			val valid = valid()
			if (valid) triggerValueChanged()
			else triggerValueInvalid()
			valueOk(valid)
			form()?.let {
				it.checkComponents()
			}
		}
    }

	/**
	 * The same reference or two nulls count as equal. Two non-null values are equal when compareTo
	 * returns 0, so two distinct String instances with the same text match.
	 */
	protected fun isValueEqual(testValue: DataType?): Boolean {
		if (value === testValue) return true
		if (value != null && testValue != null) {
			 return value!!.compareTo(testValue) == 0
		}
		if (value == null && testValue == null) return true
		return false
	}

	protected fun triggerValueChanged() {
		onRowChangedListener?.rowChanged(value)
	}

	protected fun triggerValueInvalid() {
		onRowInvalidListener?.rowInvalid(value)
	}

	fun setOnRowInvalidListener(onRowInvalidListener: RowInvalidListener<DataType>) {
		this.onRowInvalidListener = onRowInvalidListener
	}

	fun setOnRowChangedListener(onRowChangedListener: RowChangedListener<DataType>) {
		this.onRowChangedListener = onRowChangedListener
	}

	fun getPreferredHeight(): Int {
		return 60
	}

	interface RowChangedListener<DataType> {
		fun rowChanged(value: DataType?)
	}

	interface RowInvalidListener<DataType> {
		fun rowInvalid(value: DataType?)
	}

	companion object {
		fun toPixels(dp: Int, metrics: DisplayMetrics): Int {
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics).toInt()
		}
	}
}
