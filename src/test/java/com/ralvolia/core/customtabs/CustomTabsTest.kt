/*
 * Robolectric tests of Custom Tabs support: the helper's binding and fallback, the view and
 * WebView fallbacks, the search bar extras and the Compose manager. A fake browser is registered
 * with the shadow package manager and bound in-process, so the androidx client talks to it and the
 * order of its calls can be checked.
 */
package com.ralvolia.core.customtabs

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RemoteViews
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsSession
import androidx.browser.customtabs.CustomTabsSessionToken
import com.ralvolia.core.customtabs.compose.CustomTabsManager
import com.ralvolia.core.customtabs.ext.withSearchBar
import easy.launcher.AppTest
import easy.launcher.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CustomTabsTest : AppTest() {
    private val url = Uri.parse("https://example.com/news")

    /** A browser that supports Custom Tabs: its service records what it is asked. */
    private inner class Browser : CustomTabsService() {
        // Each callback appends its name, so tests can assert the order in which the client called
        // the service.
        val calls = mutableListOf<String>()
        // The list's add returns true, which also serves as each call's success result.
        override fun warmup(flags: Long) = calls.add("warmup")
        override fun newSession(sessionToken: CustomTabsSessionToken) = calls.add("newSession")
        override fun mayLaunchUrl(sessionToken: CustomTabsSessionToken, url: Uri?, extras: Bundle?, otherLikelyBundles: MutableList<Bundle>?) = calls.add("mayLaunchUrl $url")
        // The remaining service methods report no support.
        override fun extraCommand(commandName: String, args: Bundle?): Bundle? = null
        override fun updateVisuals(sessionToken: CustomTabsSessionToken, bundle: Bundle?) = false
        override fun requestPostMessageChannel(sessionToken: CustomTabsSessionToken, postMessageOrigin: Uri) = false
        override fun postMessage(sessionToken: CustomTabsSessionToken, message: String, extras: Bundle?) = RESULT_FAILURE_DISALLOWED
        override fun validateRelationship(sessionToken: CustomTabsSessionToken, relation: Int, origin: Uri, extras: Bundle?) = false
        override fun receiveFile(sessionToken: CustomTabsSessionToken, uri: Uri, purpose: Int, extras: Bundle?) = false

        // Creating the service registers a browser package that handles http views and offers the
        // Custom Tabs service. It then makes bindService to that component return this instance's
        // binder.
        init {
            val packages = shadowOf(app.packageManager)
            packages.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.browser"; name = "Browser" } })
            packages.addResolveInfoForIntent(Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage("com.browser"),
                ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "com.browser"; name = "Service" } })
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("com.browser", "Service"), onBind(Intent(ACTION_CUSTOM_TABS_CONNECTION)))
        }
    }

    @Test fun helperOpensACustomTabOrHandsTheUriToTheFallback() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val opened = mutableListOf<Uri>()
        val fallback = object : CustomTabsActivityHelper.CustomTabFallback { override fun openUri(context: android.content.Context, uri: Uri) { opened += uri } }
        // Before any Browser exists, no package offers Custom Tabs, so the URI goes to the
        // fallback.
        CustomTabsActivityHelper.openCustomTab(activity, CustomTabsIntent.Builder().build(), url, fallback)
        assertEquals(listOf(url), opened)

        val browser = Browser()
        val helper = CustomTabsActivityHelper()
        helper.bindCustomTabsService(activity)
        // Idling delivers the service connection, which the helper needs before mayLaunchUrl can
        // succeed.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(helper.mayLaunchUrl(url))
        // The client warmed up and opened a session before the preload.
        assertEquals(listOf("warmup", "newSession", "mayLaunchUrl $url"), browser.calls)
        CustomTabsActivityHelper.openCustomTab(activity, CustomTabsIntent.Builder().build(), url, fallback)
        // With the browser present, the custom tab intent targets com.browser instead of the
        // fallback.
        assertEquals("com.browser", shadowOf(activity).nextStartedActivity.`package`)
        helper.unbindCustomTabsService(activity)
        // Unbinding releases the single service connection.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }

    @Test fun fallbacksOpenTheLinkOrToast() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The view fallback starts an activity with the URI as its data.
        CustomTabsActionViewFallback().openUri(activity, url)
        assertEquals(url, shadowOf(activity).nextStartedActivity.data)
        // Robolectric now checks that a started activity resolves, so the second start fails and
        // the fallback shows the not-found toast instead.
        shadowOf(app).checkActivities(true)
        CustomTabsActionViewFallback().openUri(activity, url)
        assertEquals(activity.getString(R.string.toast_activity_not_found), ShadowToast.getTextOfLatestToast())
        // Turned off again so later starts are not checked.
        shadowOf(app).checkActivities(false)

        CustomTabsWebViewFallback().openUri(activity, url)
        // The activity is built from the intent that the WebView fallback started.
        val web = Robolectric.buildActivity(CustomTabsWebViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The WebView is the first child of the content frame and has loaded the URL.
        val webView = web.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals(url.toString(), shadowOf(webView).lastLoadedUrl)
        assertNotNull(web.supportActionBar)
        // Without the URL intent, the WebView activity finishes at once.
        assertTrue(Robolectric.buildActivity(CustomTabsWebViewActivity::class.java).setup().get().isFinishing)
    }

    @Test fun searchBarPutsItsViewsAndSearchIntent() {
        // The search bar is added to a default CustomTabsIntent, with "home" as the start point.
        val intent = CustomTabsIntent.Builder().build().withSearchBar(app, "home").intent
        @Suppress("DEPRECATION") val views = intent.getParcelableExtra<RemoteViews>(CustomTabsIntent.EXTRA_REMOTEVIEWS)!!
        assertEquals(R.layout.cct_search_bar, views.layoutId)
        // Only the search text view is wired to the pending intent.
        assertArrayEquals(intArrayOf(R.id.search_text), intent.getIntArrayExtra(CustomTabsIntent.EXTRA_REMOTEVIEWS_VIEW_IDS))
        // The pending intent's saved intent is a search tagged with where it started.
        @Suppress("DEPRECATION") val search = shadowOf(intent.getParcelableExtra<PendingIntent>(CustomTabsIntent.EXTRA_REMOTEVIEWS_PENDINGINTENT)).savedIntent
        assertEquals(Intent.ACTION_SEARCH, search.action)
        assertEquals("home", search.getStringExtra("start_from"))
    }

    @Test fun managerBindsHandsOnTheSessionPreloadsAndUnbinds() {
        val browser = Browser()
        var session: CustomTabsSession? = null
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        // The manager gets two URLs and hands its session to the callback.
        controller.get().setContent { CustomTabsManager(listOf(url.toString(), "https://example.com/other")) { session = it } }
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(session)
        // The recorder logs only mayLaunchUrl's url argument, so only the first URL appears.
        assertEquals(listOf("warmup", "newSession", "mayLaunchUrl $url"), browser.calls)
        // Destroying the host and idling must unbind the manager's service connection.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }
}
