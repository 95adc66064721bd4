/*
 * Builds the two dialogs of the picker flow from a plain Dialog with a custom layout. One is a
 * full-width bottom sheet offering camera, gallery or cancel; the other is a centred confirm box
 * sized to a share of the screen width. Each show call keeps a local finished flag that its
 * buttons and its cancel listener share, so at most one of the given callbacks runs per dialog.
 * Content and listeners are set before show(), and the window background, size, gravity and dim
 * are set afterwards. Nothing is kept between calls, because every call creates a new Dialog.
 */
package com.belletec.sdk.mediapicker.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.belletec.sdk.mediapicker.R

/**
 * 图片选择流程中的自定义弹框。
 *
 * 1. 来源选择：从底部弹出、其余区域变灰的底部弹框；
 * 2. 确认弹框：按屏幕宽度比例显示的居中弹框。
 */
internal object FunnyMediaPickerDialog {

    /**
     * Dim strength behind each dialog, from 0 (none) to 1 (opaque). It only takes effect together
     * with FLAG_DIM_BEHIND.
     */
    private const val SOURCE_DIM_AMOUNT = 0.45f
    private const val CONFIRM_DIM_AMOUNT = 0.45f
    /**
     * Confirm width as a share of screen width. On a 1080 px screen, 1080 × 0.84 = 907.2, which is
     * truncated to 907 px.
     */
    private const val CONFIRM_WIDTH_RATIO = 0.84f

    fun showSource(
        activity: Activity,
        onCameraClick: () -> Unit,
        onGalleryClick: () -> Unit,
        onCancel: () -> Unit,
    ) {
        val dialog = Dialog(activity)
        var finished = false

        // Runs at most one action per dialog. The flag is set before dismiss(), so a second tap is
        // ignored.
        fun finishWith(action: () -> Unit) {
            if (finished) return
            finished = true
            dialog.dismiss()
            action()
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.funny_media_picker_dialog_source_bottom)
        dialog.setCanceledOnTouchOutside(true)
        // A back press or a touch outside cancels the dialog. This reports onCancel only if no
        // button has already finished it.
        dialog.setOnCancelListener {
            if (!finished) {
                finished = true
                onCancel()
            }
        }

        dialog.findViewById<TextView>(R.id.funny_media_picker_btn_camera).setOnClickListener {
            finishWith(onCameraClick)
        }
        dialog.findViewById<TextView>(R.id.funny_media_picker_btn_gallery).setOnClickListener {
            finishWith(onGalleryClick)
        }
        dialog.findViewById<TextView>(R.id.funny_media_picker_btn_cancel).setOnClickListener {
            finishWith(onCancel)
        }

        dialog.show()
        // The transparent background lets the layout's own shape show. The window spans the full
        // width, wraps its height and sits at the bottom.
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            // 设置窗口遮罩透明度，并确保内容在底部显示
            setGravity(Gravity.BOTTOM)

            // Reassigning attributes pushes the edited params back to the window, so the dim
            // amount applies.
            attributes = attributes.apply {
                dimAmount = SOURCE_DIM_AMOUNT
                width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
                height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            }
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    fun showConfirm(
        activity: Activity,
        title: CharSequence,
        message: CharSequence,
        positiveText: CharSequence,
        negativeText: CharSequence,
        onPositiveClick: () -> Unit,
        onNegativeClick: () -> Unit,
        onCancel: () -> Unit,
    ) {
        val dialog = Dialog(activity)
        var finished = false

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.funny_media_picker_dialog_confirm)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener {
            if (!finished) {
                finished = true
                onCancel()
            }
        }

        dialog.findViewById<TextView>(R.id.funny_media_picker_dialog_title).text = title
        dialog.findViewById<TextView>(R.id.funny_media_picker_dialog_message).text = message

        dialog.findViewById<TextView>(R.id.funny_media_picker_btn_positive).apply {
            text = positiveText
            setOnClickListener {
                // Shares the finished flag with the negative button and the cancel listener, so
                // only the first of them takes effect.
                if (finished) return@setOnClickListener
                finished = true
                dialog.dismiss()
                onPositiveClick()
            }
        }
        dialog.findViewById<TextView>(R.id.funny_media_picker_btn_negative).apply {
            text = negativeText
            setOnClickListener {
                if (finished) return@setOnClickListener
                finished = true
                dialog.dismiss()
                onNegativeClick()
            }
        }

        dialog.show()
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val widthPixels = activity.resources.displayMetrics.widthPixels
            setLayout(
                (widthPixels * CONFIRM_WIDTH_RATIO).toInt(),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            attributes = attributes.apply {
                dimAmount = CONFIRM_DIM_AMOUNT
            }
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }
}
