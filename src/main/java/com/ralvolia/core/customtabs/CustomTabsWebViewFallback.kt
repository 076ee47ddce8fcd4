/*
 * A CustomTabFallback that shows the URI in CustomTabsWebViewActivity as a string.
 */
package com.ralvolia.core.customtabs

import android.content.Context
import android.net.Uri

class CustomTabsWebViewFallback : CustomTabsActivityHelper.CustomTabFallback {

    override fun openUri(context: Context, uri: Uri) {
        CustomTabsWebViewActivity.start(context, uri.toString())
    }
}
