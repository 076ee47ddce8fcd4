/*
 * Sizes an LRU bitmap cache from the heap limit and hands it, the application context and
 * bitmapConfig to a new Loader.
 */
package builder

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.LruCache
import image.Loader

/** Builds a [Loader] whose memory cache takes [memoryCachePercent] percent of the app's heap. */
class LoaderBuilder(private val context: Context, private val memoryCachePercent: Int) {
    /** The decoded images' pixel format; null leaves it to the decoder. */
    var bitmapConfig: Bitmap.Config? = null

    fun build(): Loader {
        // Divides before multiplying: a 268435456-byte heap at 25 gives 2684354 * 25 = 67108850.
        // The result is clamped to at least 1 and into Int range, because LruCache takes a
        // positive Int.
        val maxBytes = (Runtime.getRuntime().maxMemory() / 100 * memoryCachePercent).coerceIn(1, Int.MAX_VALUE.toLong()).toInt()
        val cache = object : LruCache<Uri, Bitmap>(maxBytes) {
            override fun sizeOf(key: Uri, value: Bitmap) = value.allocationByteCount
        }
        return Loader(context.applicationContext, cache, bitmapConfig)
    }
}
