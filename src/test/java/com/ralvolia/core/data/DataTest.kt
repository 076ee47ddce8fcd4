/*
 * Checks data pieces against the running app: the barcode DAO from the Koin graph, Simple XML
 * parsing of a trending search feed, and the app's image loader with its memory cache.
 */
package com.ralvolia.core.data

import android.net.Uri
import com.ralvolia.core.barcode.data.Barcode
import com.ralvolia.core.google.model.TrendingSearchChannel
import dao.BarcodeDao
import easy.launcher.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.simpleframework.xml.core.Persister
import java.io.File
import java.util.concurrent.Executors

class DataTest : AppTest() {

    @Test fun barcodesStoredThroughTheAppsDatabaseComeBack() {
        val dao = GlobalContext.get().get<BarcodeDao>()
        // The inserts and the read run on a separate single thread, and the test blocks on get()
        // for the list.
        val stored = Executors.newSingleThreadExecutor().submit<List<Barcode>> {
            dao.insert(Barcode(value = "4006381333931", format = "EAN_13"))
            dao.insert(Barcode(value = "https://example.com", format = "QR_CODE"))
            dao.getAll()
        }.get()
        // Rows come back in insertion order with value and format intact.
        assertEquals(listOf("4006381333931" to "EAN_13", "https://example.com" to "QR_CODE"), stored.map { it.value to it.format })
    }

    @Test fun trendsChannelParsesAndNeedsATitle() {
        // A one-item feed whose item carries the trends namespace's traffic and picture fields.
        val feed = """<channel xmlns:ht="https://trends.google.com/trending/rss"><title>Daily Search Trends</title><language>en</language>
            <item><title>launcher</title><link>https://trends.example/launcher</link><pubDate>Mon, 14 Dec 2026 08:00:00 +0000</pubDate>
            <ht:approx_traffic>20,000+</ht:approx_traffic><ht:picture>https://img.example/1.jpg</ht:picture></item></channel>"""
        val channel = Persister().read(TrendingSearchChannel::class.java, feed)
        assertEquals("Daily Search Trends", channel.title)
        val item = channel.items.single()
        // The item has no picture source element, so that field stays null.
        assertEquals(listOf("launcher", "20,000+", "https://img.example/1.jpg", null), listOf(item.title, item.approxTraffic, item.picture, item.pictureSource))
        // Without its title the channel fails to parse, so the title is required.
        val untitled = runCatching { Persister().read(TrendingSearchChannel::class.java, feed.replace("<title>Daily Search Trends</title>", "")) }
        assertEquals(true, untitled.isFailure)
    }

    @Test fun appImageLoaderLoadsAnImageFromAUri() {
        // Copies a bundled PNG to a temp file so it can be loaded through a file Uri.
        val image = File.createTempFile("icon", ".png").apply { writeBytes(File("src/main/res/drawable/hero_premium_default.png").readBytes()) }
        val loader = app.newLoader(app)
        val bitmap = runBlocking { loader.load(Uri.fromFile(image)) }!!
        assertEquals(96, bitmap.width)
        // The second load returns the very same Bitmap, served from the memory cache.
        assertSame(bitmap, runBlocking { loader.load(Uri.fromFile(image)) })
    }
}
