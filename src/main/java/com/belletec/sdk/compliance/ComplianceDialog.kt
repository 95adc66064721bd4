/*
 * Shows a dialog with a title, an HTML-formatted body and one action button, on a white background
 * with rounded corners. onCreate inflates and styles the layout, sizes the window from the screen
 * width, then fills in the texts. The action lambda runs with the dialog as its receiver, so it
 * can dismiss itself.
 */
package com.belletec.sdk.compliance

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

internal class ComplianceDialog(
    private val activity: Activity,
    private val title: String,
    private val content: String,
    private val actionString: String,
    private val onAction: ComplianceDialog.() -> Unit
) : Dialog(activity, R.style.ComplianceDialog) {
    /**
     * These lazy lookups must only be read after setContentView in onCreate.
     */
    private val actionButton: TextView by lazy { findViewById(R.id.tv_action) }
    private val titleView: TextView by lazy { findViewById(R.id.tv_title) }
    private val contentView: TextView by lazy { findViewById(R.id.tv_content) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the decor view as parent with attachToRoot false gives the root its layout
        // params without adding it there.
        val view = layoutInflater.inflate(
            R.layout.dialog_compliance,
            activity.window.decorView as ViewGroup,
            false
        )

        val shapeAppearanceModel = ShapeAppearanceModel().toBuilder()
            .setAllCorners(CornerFamily.ROUNDED, 32f) //弹框圆角设置
            .build()
        val drawable = MaterialShapeDrawable(shapeAppearanceModel)
        //弹框白色背景设置
        drawable.fillColor =
            ContextCompat.getColorStateList(context, android.R.color.white)
        ViewCompat.setBackground(view, drawable)
        setContentView(view)

        // Back presses and outside touches cannot dismiss it.
        setCancelable(false)


        setupDialogSize()

        setupString(title, content, actionString)

        actionButton.setOnClickListener {
            onAction()
        }

    }

    private fun setupDialogSize() {
        // 平板需要调整Dialog大小
        // 获取当前屏幕宽度
        val displayMetrics = activity.resources.displayMetrics
        val width = displayMetrics.widthPixels
        val dpWidth = width / displayMetrics.density
        val param = window?.attributes
        // For example, 1080 px at density 2.625 is about 411 dp, so the phone branch gives 864 px;
        // 1600 px at density 2 is 800 dp, giving 800 px.
        if (dpWidth > 600) {
            // 平板
            param?.width = (width * 0.5).toInt()
        } else {
            // 手机
            param?.width = (width * 0.8).toInt()
        }

        // Reassigning the attributes applies the changed width to the window.
        window?.attributes = param
    }

    private fun setupString(complianceTitle: String, complianceContent: String, action: String) {
        // title
        titleView.text = complianceTitle
        // complianceContent
        val charSequence = Html.fromHtml(complianceContent, Html.FROM_HTML_MODE_COMPACT)
        contentView.text = charSequence
        // action button
        actionButton.text = action
    }

}
