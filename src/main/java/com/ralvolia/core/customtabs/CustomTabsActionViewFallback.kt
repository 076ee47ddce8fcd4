/*
 * A CustomTabFallback that opens the URI with an ACTION_VIEW intent, letting the system choose a
 * handling activity.
 */
package com.ralvolia.core.customtabs

import logging.Logger

import toast.Toaster

import android.content.Context
import android.content.Intent
import android.net.Uri

class CustomTabsActionViewFallback : CustomTabsActivityHelper.CustomTabFallback {

    override fun openUri(context: Context, uri: Uri) {
        // When no activity can be started, the user sees a toast instead of the app crashing.
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }.onFailure { exception ->
            Logger.error(exception, "openUri: not activity found for uri")
            Toaster.show(context, R.string.toast_activity_not_found)
        }
    }

}
