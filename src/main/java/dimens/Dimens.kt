/*
 * Rounds dp times the system density; 3dp at density 2.75 gives 8px.
 */
package dimens

import android.content.res.Resources
import kotlin.math.roundToInt

fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
