/*
 * Loads bitmaps by Uri. A cache hit returns at once on the caller's dispatcher. A miss opens the
 * Uri through the content resolver on the IO dispatcher, decodes it and caches the result.
 * LoaderFactory is how callers get a configured Loader.
 */
package image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.LruCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The app's image loader: decodes an image from a Uri, keeping decoded images in a memory cache. */
class Loader internal constructor(
    private val context: Context,
    private val memoryCache: LruCache<Uri, Bitmap>,
    private val bitmapConfig: Bitmap.Config?,
) {
    /** The image at [uri], or null when it cannot be read or decoded. */
    suspend fun load(uri: Uri): Bitmap? = memoryCache.get(uri) ?: withContext(Dispatchers.IO) {
        // An exception while opening or decoding becomes null, as do a null stream and a failed
        // decode. Only a non-null bitmap is cached, so a failure is tried again on the next call.
        runCatching {
            context.contentResolver.openInputStream(uri)?.use {
                // When bitmapConfig is null, the decoder's default config is kept.
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { bitmapConfig?.let { inPreferredConfig = it } })
            }
        }.getOrNull()?.also { memoryCache.put(uri, it) }
    }
}

/** Gives the app's image loader, as the Application does. */
interface LoaderFactory {
    fun newLoader(context: Context): Loader
}
