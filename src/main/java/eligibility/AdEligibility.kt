/*
 * Reads is_premium from the stored user properties; any value other than the string true allows
 * ads.
 */
package eligibility

import android.content.Context
import properties.userPropertiesOf

object AdEligibility {
    /** Premium users see no ads. */
    fun canLoadAds(context: Context): Boolean =
        userPropertiesOf(context).getString("is_premium", null) != "true"
}
