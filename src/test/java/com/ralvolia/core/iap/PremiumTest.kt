/*
 * Robolectric tests of the premium flow, with billing replaced by stubBilling. The paywall opened
 * from the Launcher's banner lists plans and finishes only on a reported purchase. Restore and
 * cancellation show toasts. is_premium follows remote config and the override, and the banner
 * takes XML attributes or create arguments.
 */
package com.ralvolia.core.iap

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.google.android.material.button.MaterialButton
import com.ralvolia.core.iap.ui.PremiumActivity
import com.ralvolia.core.iap.ui.PremiumBannerView
import com.ralvolia.core.iap.ui.PremiumBottomSheetDialog
import easy.launcher.AppTest
import easy.launcher.Launcher
import easy.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import properties.userPropertiesOf
import remoteconfig.RemoteConfigManager
import server.FileServer
import java.io.File
import java.nio.file.Files

class PremiumTest : AppTest() {
    /**
     * Runs pending main-looper tasks so that posted work has finished before assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launcher() = Robolectric.buildActivity(Launcher::class.java).setup().get().also { idle() }

    /** Opens the paywall from the Launcher, as its banner does. */
    private fun paywall(launcher: Launcher): Pair<Intent, PremiumBottomSheetDialog> {
        launcher.findViewById<View>(R.id.premium_banner)!!.performClick()
        // The banner starts the paywall for a result; its intent is kept so the result can be fed
        // back.
        val intent = shadowOf(launcher).nextStartedActivityForResult.intent
        return intent to Robolectric.buildActivity(PremiumBottomSheetDialog::class.java, intent).setup().get().also { idle() }
    }

    @Test fun paywallShowsTheCataloguePlansAndBuysOnlyWhatIsReported() {
        val client = stubBilling()
        val launcher = launcher()
        val (intent, dialog) = paywall(launcher)
        val binding = dialog.binding!!
        assertEquals(View.VISIBLE, binding.root.visibility)
        val rows = (0 until binding.detailsList.childCount).map { (binding.detailsList.getChildAt(it) as TextView).text.toString() }
        assertEquals(4, rows.size)
        assertEquals("✓  1 week free, then €19.99 for 1 year", rows.last())
        val plans = (0 until binding.priceList.childCount).map { binding.priceList.getChildAt(it) as FrameLayout }
        // Each plan is a FrameLayout whose first child is its price button, monthly first, then
        // yearly.
        assertEquals(listOf("€2.99 / month", "€19.99 / year"), plans.map { (it.getChildAt(0) as MaterialButton).text.toString() })
        // Only the yearly plan has a second child, an ImageView.
        assertEquals(listOf(1, 2), plans.map { it.childCount })
        assertTrue(plans[1].getChildAt(1) is ImageView)
        // Showing the plans logs one products_displayed event for the premium subscription.
        assertEquals(listOf("event: products_displayed {type=subs, product=premium}"), events("products_displayed"))

        plans[0].getChildAt(0).performClick()
        idle()
        // Clicking the monthly plan does not finish the dialog, because no purchase is reported
        // for it.
        assertFalse("the stand-in buys nothing", dialog.isFinishing)
        plans[1].getChildAt(0).performClick()
        // The dialog finishes only once billing reports the premium purchase.
        client.reportPurchase("premium")
        assertTrue(dialog.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).resultCode)
        // Passing the dialog's OK result back to the Launcher makes it toast that premium is on.
        shadowOf(launcher).receiveResult(intent, Activity.RESULT_OK, shadowOf(dialog).resultIntent)
        assertEquals(launcher.getString(R.string.toast_premium_enabled), ShadowToast.getTextOfLatestToast())
    }

    @Test fun unknownProductCancelsWithTheResponseCodeAndRestoreToasts() {
        stubBilling()
        val launcher = launcher()
        val (_, dialog) = paywall(launcher)
        // The toolbar's first menu item starts a restore, which the stubbed billing completes with
        // the success toast.
        dialog.binding!!.toolbar.menu.performIdentifierAction(dialog.binding!!.toolbar.menu.getItem(0).itemId, 0)
        idle()
        assertEquals(dialog.getString(R.string.premium_toast_restore_purchases_success), ShadowToast.getTextOfLatestToast())

        val unknown = PremiumBottomSheetDialog.createIntent(launcher, "unknown")
        val cancelled = Robolectric.buildActivity(PremiumBottomSheetDialog::class.java, unknown).setup().get().also { idle() }
        assertTrue(cancelled.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
        // The cancel result carries a response code in its intent, OK here.
        assertEquals(BillingResponseCode.OK, shadowOf(cancelled).resultIntent.getIntExtra("response_code", -1))
        // A cancel with ITEM_UNAVAILABLE makes the Launcher show the matching toast.
        shadowOf(launcher).receiveResult(unknown, Activity.RESULT_CANCELED, Intent().putExtra("response_code", BillingResponseCode.ITEM_UNAVAILABLE))
        assertEquals(launcher.getString(R.string.toast_item_unavailable), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Serves json from a temp folder, points remote_config_url at it, and requires the fetch to
     * succeed.
     */
    private fun fetchConfig(json: String) {
        val folder = Files.createTempDirectory("config").toFile().apply { File(this, "c.json").writeText(json) }
        FileServer(folder).use {
            prefs.LauncherConfig.from(app).put("remote_config_url", it.url + "c.json")
            assertTrue(RemoteConfigManager.fetchConfig(app))
        }
    }

    /** Denied, unavailable when no subscription is offered, granted by the override; each sets is_premium. */
    @Test fun premiumStateFollowsTheSubscriptionAndTheOverride() {
        stubBilling()
        val banner = launcher().findViewById<View>(R.id.premium_banner)!!
        assertEquals(View.VISIBLE, banner.visibility)
        // With the subscription offered but not owned, is_premium is stored as "false".
        assertEquals("false", userPropertiesOf(app).getString("is_premium", null))
        fetchConfig("""{"premium_subscription_available": false}""")
        // A new Launcher built after the fetch sees no subscription on offer and removes
        // is_premium.
        launcher()
        assertFalse(userPropertiesOf(app).contains("is_premium"))
        // An empty config clears the fetched values, so the defaults apply again.
        fetchConfig("{}")
        PremiumActivity.enablePremiumOverride()
        idle()
        // The first Launcher's banner is still live and hides once the override grants premium.
        assertEquals(View.GONE, banner.visibility)
        assertEquals("true", userPropertiesOf(app).getString("is_premium", null))
    }

    @Test fun bannerTakesItsXmlAttributesOrCreateArguments() {
        stubBilling()
        val fromXml = launcher().findViewById<PremiumBannerView>(R.id.premium_banner)!!
        assertEquals("Go Premium", fromXml.findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals(app.getString(R.string.premium_banner_title), fromXml.title)
        // XML attributes give a visible subtitle2 and a single line for subtitle1.
        assertEquals(View.VISIBLE, fromXml.findViewById<TextView>(R.id.subtitle2)!!.visibility)
        assertEquals(1, fromXml.findViewById<TextView>(R.id.subtitle1)!!.maxLines)
        // create takes an icon, a title and a first subtitle. With no second subtitle it hides
        // subtitle2 and lets subtitle1 use two lines.
        val created = PremiumBannerView.create(app, R.drawable.hero_premium_default, R.string.premium_banner_title, R.string.premium_banner_subtitle1)
        assertEquals("No ads, more themes", created.findViewById<TextView>(R.id.subtitle1)!!.text.toString())
        assertEquals(2, created.findViewById<TextView>(R.id.subtitle1)!!.maxLines)
        assertEquals(View.GONE, created.findViewById<TextView>(R.id.subtitle2)!!.visibility)
        assertTrue(created.findViewById<ImageView>(R.id.icon)!!.drawable != null)
    }
}
