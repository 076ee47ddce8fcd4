package com.ralvolia.core.iap.databinding

import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.databinding.BindingAdapter

/**
 * Data binding adapters.
 */
internal object BindingAdapters {
    /**
     * Binding adapter for the html text.
     * @param tv text view instance
     * @param html html text
     */
    @BindingAdapter("html")
    @JvmStatic
    fun bindHtmlText(tv: TextView, html: String?) {
        // A null or empty string leaves the text view's current text unchanged.
        html?.let {
            if (it.isNotEmpty()) {
                tv.text = Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT)
            }
        }
    }

    /**
     * Binding adapter for the image resource.
     * @param iv image view instance
     * @param r drawable resource ID (can be 0)
     */
    @JvmStatic
    @BindingAdapter("android:src")
    fun bindImageResource(iv: ImageView, @DrawableRes r: Int) {
        // The zero check runs first, so getResourceTypeName never sees an ID of 0. A valid ID of
        // another type, such as a color, also clears the image.
        if (r == 0 || iv.context.resources.getResourceTypeName(r) != "drawable") {
            iv.setImageDrawable(null)
        } else {
            iv.setImageResource(r)
        }
    }
}
