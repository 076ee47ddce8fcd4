package com.ralvolia.core.customtabs.ext

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import androidx.browser.customtabs.CustomTabsIntent
import com.ralvolia.core.customtabs.R

/**
 * Adds a search bar as secondary toolbar views; tapping it opens this app's search activity.
 */
fun CustomTabsIntent.withSearchBar(
    context: Context,
    startFrom: String = "cct",
): CustomTabsIntent {
    val searchBarLayout = RemoteViews(context.packageName, R.layout.cct_search_bar)
    // Only views listed here fire the PendingIntent when tapped.
    val clickableIds = intArrayOf(R.id.search_text)

    // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the latest
    // startFrom wins.
    val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    val pendingIntent = PendingIntent.getActivity(
        context, 0,
        Intent(Intent.ACTION_SEARCH).apply {
            // Limits ACTION_SEARCH to this app's own activities.
            setPackage(context.packageName)
            putExtra("start_from", startFrom)
            putExtra("focus_search", true)
        },
        flags
    )

    intent.apply {
        putExtra(CustomTabsIntent.EXTRA_REMOTEVIEWS, searchBarLayout)
        putExtra(CustomTabsIntent.EXTRA_REMOTEVIEWS_VIEW_IDS, clickableIds)
        putExtra(CustomTabsIntent.EXTRA_REMOTEVIEWS_PENDINGINTENT, pendingIntent)
    }

    // Return the same intent so calls can be chained
    return this
}
