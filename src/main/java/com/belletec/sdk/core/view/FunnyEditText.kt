/*
 * Swaps the field's background drawable to show its state: selected while focused, normal
 * otherwise, and a failure drawable after setTextWarning. The warning flag makes the first text
 * change after a warning restore the selected drawable and clear the flag, so later edits leave
 * the background alone.
 */
package com.belletec.sdk.core.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

import com.belletec.sdk.resource.R

class FunnyEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) :EditText(context,attrs){

    var warning = false
    init {
        // Gaining or losing focus replaces any failure drawable but leaves warning set, so the
        // next edit still switches to the selected drawable.
        onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                setBackground(context.getDrawable(R.drawable.new_input_selected))
            }else{
                setBackground(context.getDrawable(R.drawable.new_input_normal))
            }
        }

        addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if(warning) {
                    setBackground(context.getDrawable(R.drawable.new_input_selected))
                    warning = false
                }
            }

        })
    }

    fun setTextWarning(){
        setBackground(context.getDrawable(R.drawable.new_input_failure))
        warning = true
    }
}
