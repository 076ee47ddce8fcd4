/*
 * Looks up the banner's four views once in the constructor and exposes them with the inflated
 * root; inflate() is the only way to build one.
 */
package com.ralvolia.core.iap.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ralvolia.core.iap.R

/** The view binding of layout/premium_banner, as the build would generate it. */
class PremiumBannerBinding private constructor(private val root: View) : ViewBinding {
    /**
     * A layout that lacks any of these ids throws at construction.
     */
    val icon: ImageView = root.findViewById(R.id.icon)!!
    val title: TextView = root.findViewById(R.id.title)!!
    val subtitle1: TextView = root.findViewById(R.id.subtitle1)!!
    val subtitle2: TextView = root.findViewById(R.id.subtitle2)!!

    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PremiumBannerBinding {
            // Inflated unattached, so the result is the banner root rather than the parent;
            // attaching is done by hand afterwards.
            val root = inflater.inflate(R.layout.premium_banner, parent, false)
            if (attachToParent) parent?.addView(root)
            return PremiumBannerBinding(root)
        }
    }
}
