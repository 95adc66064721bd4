/*
 * Shows one login option as an image button with a transparent background, its category's icon and
 * the given click handler. It keeps the category so a shared listener can tell buttons apart.
 * Padding is set once at creation and recomputed on every size change, which keeps the icon
 * centred in a box about funny_dp40 across.
 */
package com.belletec.sdk.login.thirdparty.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageButton

import com.belletec.sdk.core.model.config.AppAuthItemModel
import com.belletec.sdk.login.thirdparty.model.LoginOption
import com.belletec.sdk.resource.R

class LoginOptionView(ctx: Context, option: LoginOption, onClick: View.OnClickListener) : AppCompatImageButton(ctx) {
    private val maxIconSize = context.resources.getDimensionPixelSize(R.dimen.funny_dp40)
    private val minIconPadding = context.resources.getDimensionPixelSize(R.dimen.funny_dp4)

    val category: Int

    init {
        // The base size is maxIconSize wide by 1.5 times that high, so 40px gives 40 by 60. Weight
        // 1 lets the parent LinearLayout share out extra space equally among the options.
        layoutParams = LinearLayout.LayoutParams(maxIconSize, (1.5 * maxIconSize).toInt()).apply {
            weight = 1f
        }
        setPadding(minIconPadding, minIconPadding, minIconPadding, minIconPadding)
        setImageResource(option.icon)
        scaleType = ScaleType.CENTER_INSIDE
        setBackgroundResource(android.R.color.transparent)
        setOnClickListener(onClick)

        category = option.authItem.category
    }

    /**
     * Builds the view from a default AppAuthItemModel and a click listener that does nothing.
     */
    constructor(ctx: Context) : this(ctx, LoginOption(AppAuthItemModel()), View.OnClickListener { })

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Each axis is padded down to maxIconSize. Width 100 with maxIconSize 40 gives (100-40)/2
        // = 30 per side. Any result at or below minIconPadding, negatives included, is raised to
        // minIconPadding.
        val horizontalPadding = (width - maxIconSize) / 2
        val horPadding = if (horizontalPadding <= minIconPadding)
            minIconPadding
        else
            horizontalPadding
        val verticalPadding = (height - maxIconSize) / 2
        val verPadding = if (verticalPadding <= minIconPadding)
            minIconPadding
        else
            verticalPadding
        setPadding(horPadding, verPadding, horPadding, verPadding)
    }
}
