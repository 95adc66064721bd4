/*
 * Sizes and positions the two dialog cards to fit inside the area left free by the system bars and
 * display cutout. It reruns update() on every layout change and every inset change. Each pass
 * works out how far the insets overlap this view and derives the free width and height from that.
 * It sets the card width and the content height cap through PrivacyDialogLayoutSpec and shows
 * either the portrait or the landscape button row. The lists depend on the root layout containing
 * all six ids.
 */
package com.belletec.sdk.privacy.ui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.belletec.sdk.privacy.R

internal class PrivacyDialogLayoutController(
    private val root: View
) {
    private val cards = listOf(
        root.findViewById<ViewGroup>(R.id.privacyDialogCard),
        root.findViewById<ViewGroup>(R.id.privacyReconfirmDialogCard)
    )
    private val portraitButtons = listOf(
        root.findViewById<View>(R.id.privacyLinearContainer),
        root.findViewById<View>(R.id.privacyReconfirmBtnContainer)
    )
    private val landscapeButtons = listOf(
        root.findViewById<View>(R.id.privacyLandLinearContainer),
        root.findViewById<View>(R.id.privacyReconfirmLandBtnContainer)
    )

    init {
        root.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> update() }
        // update() is posted rather than run during inset dispatch, and the insets are returned
        // unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            root.post { update() }
            insets
        }
        ViewCompat.requestApplyInsets(root)
    }

    fun update() {
        // Before the first layout the size is zero, so there is nothing to fit yet.
        if (root.width <= 0 || root.height <= 0) return

        val insets = ViewCompat.getRootWindowInsets(root)
            ?.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        val location = IntArray(2)
        root.getLocationInWindow(location)
        val screenWidth = root.rootView.width
        val screenHeight = root.rootView.height
        // Insets are measured from the window edge, so the view's own offset is subtracted. A 50px
        // top bar over a view already placed at y=50 gives a margin of 0.
        val left = (insets?.left ?: 0).minus(location[0]).coerceIn(0, root.width)
        val top = (insets?.top ?: 0).minus(location[1]).coerceIn(0, root.height)
        val right = insets?.right ?: 0
        val bottom = insets?.bottom ?: 0
        // This is the overlap of the right inset with this view. With a 1080 screen, a 100 inset
        // and a view at x=0 that is 1080 wide, the result is 1080 - 980 = 100.
        val rightInset = if (right > 0) {
            (location[0] + root.width - (screenWidth - right)).coerceIn(0, root.width)
        } else {
            0
        }
        val bottomInset = if (bottom > 0) {
            (location[1] + root.height - (screenHeight - bottom)).coerceIn(0, root.height)
        } else {
            0
        }
        val availableWidth = (root.width - left - rightInset).coerceAtLeast(0)
        val availableHeight = (root.height - top - bottomInset).coerceAtLeast(0)
        // Landscape is decided by the free area's shape, not by the device orientation setting.
        val isLandscape = availableWidth > availableHeight
        val density = root.resources.displayMetrics.density
        val dialogWidth = PrivacyDialogLayoutSpec.dialogWidth(availableWidth, isLandscape, density)
        val maxDialogHeight = PrivacyDialogLayoutSpec.maxDialogHeight(availableHeight, isLandscape, density)

        portraitButtons.forEach { it.setVisible(!isLandscape) }
        landscapeButtons.forEach { it.setVisible(isLandscape) }

        cards.forEach { card ->
            (card.getChildAt(0) as PrivacyDialogContentLayout).maxContentHeight = maxDialogHeight
            val params = card.layoutParams as FrameLayout.LayoutParams
            // Layout params are reassigned only when something changed, so update() calls coming
            // from the layout listener do not keep requesting new layouts.
            if (params.width == dialogWidth &&
                params.height == ViewGroup.LayoutParams.WRAP_CONTENT &&
                params.leftMargin == left &&
                params.topMargin == top &&
                params.rightMargin == rightInset &&
                params.bottomMargin == bottomInset
            ) {
                return@forEach
            }
            params.width = dialogWidth
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.setMargins(left, top, rightInset, bottomInset)
            card.layoutParams = params
        }
    }

    private fun View.setVisible(visible: Boolean) {
        val targetVisibility = if (visible) View.VISIBLE else View.GONE
        if (visibility != targetVisibility) {
            visibility = targetVisibility
        }
    }
}
