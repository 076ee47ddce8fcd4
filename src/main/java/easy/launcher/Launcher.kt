/*
 * Shows the home layout and wires the banner click to the premium sheet with the launcher_banner
 * string. It hides the banner while premiumStateFlow reports GRANTED.
 */
package easy.launcher

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.ralvolia.core.iap.ui.PremiumActivity
import kotlinx.coroutines.launch

/** The home screen: the premium banner opens the paywall until premium is granted; a native ad below. */
class Launcher : PremiumActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        val banner = findViewById<View>(R.id.premium_banner)
        banner?.setOnClickListener { onShowPremiumBottomSheetDialog(it, "launcher_banner") }
        lifecycleScope.launch {
            // Collected in lifecycleScope, so updates stop when the activity is destroyed; any
            // state other than GRANTED shows the banner.
            premiumStateFlow.collect { state ->
                banner?.visibility = if (state == PremiumState.GRANTED) View.GONE else View.VISIBLE
            }
        }
    }
}
