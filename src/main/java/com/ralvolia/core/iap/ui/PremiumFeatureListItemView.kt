/*
 * A text row with 4dp vertical padding whose setText puts a check mark and two spaces before the
 * given text.
 */
package com.ralvolia.core.iap.ui

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import dimens.dpToPx

/** One row of the paywall's feature list: a check mark, then the text. */
class PremiumFeatureListItemView(context: Context) : AppCompatTextView(context) {
    init {
        gravity = Gravity.CENTER_VERTICAL
        setPadding(0, dpToPx(4), 0, dpToPx(4))
    }

    fun setText(text: String) {
        this.text = "✓  $text"
    }
}
