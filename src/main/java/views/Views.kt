/*
 * Triggers the standard virtual-key haptic feedback on the given view.
 */
package views

import android.view.HapticFeedbackConstants
import android.view.View

fun performFeedback(view: View) {
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
}
