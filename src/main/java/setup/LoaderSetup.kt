/*
 * Configures the image loader builder to decode bitmaps as ARGB_8888, a config with an alpha
 * channel.
 */
package setup

import android.graphics.Bitmap
import builder.LoaderBuilder

/** The app's image loader settings. */
object LoaderSetup {
    /** Icons and wallpapers keep their transparency. */
    fun configure(builder: LoaderBuilder) {
        builder.bitmapConfig = Bitmap.Config.ARGB_8888
    }
}
