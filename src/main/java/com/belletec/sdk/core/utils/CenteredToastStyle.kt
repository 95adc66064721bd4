/*
 * Builds the centered toast view from a fixed layout and shows or hides its icon according to the
 * given icon config. When the config is visible but its resource cannot be loaded, the icon is
 * hidden and a warning is logged, so the toast still shows its text.
 */
package com.belletec.sdk.core.utils

import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.belletec.sdk.core.R
import com.belletec.sdk.core.toast.config.IToastStyle

class CenteredToastStyle(private val iconConfig: ToastIconConfig) : IToastStyle<View> {

    override fun createView(context: Context): View {
        // Inflated with no parent, so the layout's root parameters come from the toast host rather
        // than a container.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_funny_toaster_view, null)
        val iconView = view.findViewById<ImageView>(R.id.iv_toast_icon)

        // Returns early when the icon is hidden, so no resource lookup is done.
        if (!iconConfig.isVisible) {
            iconView.visibility = View.GONE
            return view
        }

        try {
            iconView.setImageResource(requireNotNull(iconConfig.resourceId))
            iconView.visibility = View.VISIBLE
        } catch (e: Resources.NotFoundException) {
            // A missing resource hides the icon instead of leaving an empty image slot.
            iconView.visibility = View.GONE
            Logger.logWarn("CenteredToaster=>createView - icon resource not found: ${iconConfig.resourceId}")
        }
        return view
    }

    override fun getGravity(): Int = Gravity.CENTER
}
