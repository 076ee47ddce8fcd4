/*
 * Shows a premium banner with an icon, a title and up to two subtitles, filled from XML attributes
 * or from resource ids via create. Each property setter pushes its value into the lazily inflated
 * layout, rendering HTML and hiding empty subtitles. The second subtitle's setter also decides how
 * many lines the first may use.
 */
package com.ralvolia.core.iap.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.ralvolia.core.iap.R
import com.ralvolia.core.iap.databinding.PremiumBannerBinding

class PremiumBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Inflated into this view on first use, which is the icon assignment in init.
     */
    private val binding by lazy { PremiumBannerBinding.inflate(LayoutInflater.from(context), this, true) }

    private var icon: Drawable? = null
        set(value) {
            binding.icon.setImageDrawable(value)
            field = value
        }

    var subtitle1: String? = null
        set(value) {
            binding.subtitle1.text = value?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) }
            binding.subtitle1.visibility = if (value.isNullOrEmpty()) GONE else VISIBLE
            field = value
        }

    var subtitle2: String? = null
        set(value) {
            binding.subtitle2.text = value?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) }
            binding.subtitle2.visibility = if (value.isNullOrEmpty()) GONE else VISIBLE
            // subtitle1 may use two lines when there is no second subtitle
            binding.subtitle1.setLines(if (value.isNullOrEmpty()) 2 else 1)
            field = value
        }

    var title: String? = null
        set(value) {
            binding.title.text = value?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) }
            field = value
        }

    /**
     * subtitle2 is set last, but order does not matter: only subtitle2's setter changes
     * subtitle1's line count.
     */
    init {
        // Attributes missing from the XML read as null, which clears the icon and hides both
        // subtitles.
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.PremiumBannerView)
        icon = styledAttrs.getDrawable(R.styleable.PremiumBannerView_android_icon)
        title = styledAttrs.getString(R.styleable.PremiumBannerView_android_title)
        subtitle1 = styledAttrs.getString(R.styleable.PremiumBannerView_subtitle1)
        subtitle2 = styledAttrs.getString(R.styleable.PremiumBannerView_subtitle2)
        styledAttrs.recycle()
    }

    companion object {

        fun create(
            context: Context,
            iconRes: Int,
            titleRes: Int,
            subtitle1Res: Int,
            subtitle2Res: Int = 0
        ): View {
            val bannerView = PremiumBannerView(context)
            bannerView.icon = ContextCompat.getDrawable(context, iconRes)
            bannerView.title = context.getString(titleRes)
            bannerView.subtitle1 = context.getString(subtitle1Res)
            // A subtitle2Res of 0 means no second subtitle. For example, create(ctx, icon, title,
            // sub1) leaves subtitle2 null and gives subtitle1 two lines.
            bannerView.subtitle2 = if (subtitle2Res != 0) context.getString(subtitle2Res) else null
            return bannerView
        }
    }
}
