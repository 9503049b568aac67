// Stand-in for the ReadMoreTextView library (com.borjabravo.readmoretextview), written from the app's
// calls: only what the app uses (a TextView set from XML and through `text`). A long text is shown
// trimmed, followed by "Lire la suite"; a click shows the whole text, another click trims it again.
package com.borjabravo.readmoretextview

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class ReadMoreTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    // Set by setText, which the TextView constructor already calls: no initializer here.
    private lateinit var fullText: CharSequence
    private var expanded = false

    init {
        setOnClickListener {
            expanded = !expanded
            show(BufferType.NORMAL)
        }
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        fullText = text ?: ""
        show(type)
    }

    private fun show(type: BufferType?) {
        if (expanded || fullText.length <= TRIM_LENGTH)
            super.setText(fullText, type)
        else
            super.setText(SpannableStringBuilder(fullText, 0, TRIM_LENGTH).append("… ").append(READ_MORE), type)
    }

    companion object {
        // About three lines of a card's text.
        private const val TRIM_LENGTH = 120
        private const val READ_MORE = "Lire la suite"
    }
}
