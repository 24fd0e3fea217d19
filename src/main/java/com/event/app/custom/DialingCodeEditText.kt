/*
 * Rewrites the text after every edit so it reads "+" and then only digits; showDialingCode sets a
 * code and puts the cursor at the end.
 */
package com.event.app.custom

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

/** Country dialling code field: always "+" followed by the digits typed. */
class DialingCodeEditText : AppCompatEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val wanted = "+" + s.filter { it.isDigit() }
                // Replacing only when the text differs ends the loop that the replace would start
                // by firing this watcher again. For example, "+1a" becomes "+1", and empty text
                // becomes "+".
                if (s.toString() != wanted) s.replace(0, s.length, wanted)
            }
        })
    }

    fun showDialingCode(code: String) {
        setText("+$code")
        setSelection(length())
    }
}
