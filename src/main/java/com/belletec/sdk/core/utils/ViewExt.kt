/*
 * Visibility shortcuts and a shake animation for any View. setVisible(false) makes the view
 * INVISIBLE, so it keeps its layout space, while setIsGone(true) removes it from layout.
 */
package com.belletec.sdk.core.utils

import android.view.View
import android.view.animation.AnimationUtils

import com.belletec.sdk.resource.R

fun View.gone(){
    visibility = View.GONE
}
fun View.invisible(){
    visibility = View.INVISIBLE
}
fun View.visible(){
    visibility = View.VISIBLE
}
fun View.isVisible() = visibility == View.VISIBLE

fun View.setVisible(isVisible:Boolean){
    visibility = if(isVisible) View.VISIBLE else View.INVISIBLE
}

fun View.setIsGone(isGone:Boolean){
    visibility = if(isGone) View.GONE else View.VISIBLE
}
fun View.shake(){
    startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake))
}
