/*
 * Shows a short toast from a string resource through utils.toast.
 */
package toast

import android.content.Context
import androidx.annotation.StringRes

object Toaster {
    fun show(context: Context, @StringRes res: Int) = utils.toast(context, res)
}
