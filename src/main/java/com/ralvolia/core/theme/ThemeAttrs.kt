/*
 * Resolves the theme's colorSecondary for a context; the string names the attribute in the error
 * raised when it is missing.
 */
package com.ralvolia.core.theme

import android.content.Context
import com.google.android.material.color.MaterialColors

object ThemeAttrs {
    fun getColorSecondary(context: Context): Int =
        MaterialColors.getColor(context, com.google.android.material.R.attr.colorSecondary, "colorSecondary")
}
