/*
 * Shows a non-cancelable alert dialog over an Activity, on a white background with rounded
 * corners. It has a title, an HTML-formatted body, a required action button and an optional
 * switch-account button. onCreate inflates the layout, sets the background and width, fills in the
 * texts, wires the action callback, then shows or hides the second button. Each callback receives
 * the dialog itself and nothing here dismisses it, so the caller decides when it closes.
 */
package com.belletec.sdk.compliance.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.belletec.sdk.compliance.R

class ComplianceAlertDialog(
    private val activity: Activity,
    private val title: String,
    private val content: String,
    private val actionString: String,
    private val switchAccountString: String? = null,
    private val onSwitchAccount: ((ComplianceAlertDialog) -> Unit)? = null,
    private val onAction: (ComplianceAlertDialog) -> Unit
): Dialog(activity, com.belletec.sdk.resource.R.style.ComplianceAlertDialog) {

    /**
     * Views are resolved lazily on first use, which must come after setContentView in onCreate; a
     * read before that would look them up in an empty window.
     */
    private val actionButton by lazy { findViewById<TextView>(R.id.tv_action) }
    private val actionContainer by lazy { findViewById<LinearLayout>(R.id.action_container) }
    private val switchAccountButton by lazy { findViewById<TextView>(R.id.tv_action_switch) }
    private val switchAccountSplitLine by lazy { findViewById<View>(R.id.split_line_switch) }
    private val titleView by lazy { findViewById<TextView>(R.id.tv_title) }
    private val contentView by lazy { findViewById<TextView>(R.id.tv_content) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the decor view as parent with attachToRoot false lets the layout's root params
        // resolve without adding the view to the activity.
        val view = layoutInflater.inflate(R.layout.dialog_compliance_alert, activity.window.decorView as ViewGroup, false)
        val shapeAppearanceModel = ShapeAppearanceModel()
            .toBuilder()
            .setAllCorners(CornerFamily.ROUNDED, 16f)
            .build()
        val shapeDrawable = MaterialShapeDrawable(shapeAppearanceModel)
        shapeDrawable.fillColor =
            ContextCompat.getColorStateList(context, android.R.color.white)
        ViewCompat.setBackground(view, shapeDrawable)
        setContentView(view)
        // Back presses and outside taps never close it, so the button callbacks are the only way
        // out.
        setCancelable(false)
        setupDialogSize()
        setupString(title, content, actionString)
        actionButton.setOnClickListener {
            onAction(this)
        }
        setupSwitchAccount()
    }

    private fun setupSwitchAccount() {
        // The button and its divider are hidden unless there is both a non-blank label and a
        // callback.
        if (switchAccountString.isNullOrBlank() || onSwitchAccount == null) {
            switchAccountSplitLine.visibility = View.GONE
            switchAccountButton.visibility = View.GONE
            return
        }
        // Keeps the two buttons in left-to-right order even under right-to-left locales.
        actionContainer.layoutDirection = View.LAYOUT_DIRECTION_LTR
        window?.setGravity(Gravity.CENTER)
        switchAccountSplitLine.visibility = View.VISIBLE
        switchAccountButton.visibility = View.VISIBLE
        switchAccountButton.text = switchAccountString
        switchAccountButton.setOnClickListener {
            onSwitchAccount(this)
        }
    }

    private fun setupDialogSize() {
        val dm = activity.resources.displayMetrics
        val w = dm.widthPixels
        val dpWidth = dm.widthPixels.toFloat() / dm.density
        // Without a window the default width stays.
        val attrs = window?.attributes ?: return
        // Example: 1080 px at density 2.625 is about 411 dp, under 600, so width is 0.8 × 1080 =
        // 864 px; 1600 px at density 2 is 800 dp, giving 800 px.
        attrs.width = (w * (if (dpWidth > 600) {
            0.5
        } else {
            0.8
        })).toInt()
        window?.attributes = attrs
    }

    private fun setupString(title: String, content: String, actionString: String) {
        titleView.text = title
        // Compact mode separates block elements with single line breaks.
        val content = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT)
        contentView.text = content
        actionButton.text = actionString
    }
}
