// Stand-in for the remote config and weather servers, which are not here: a plain HTTP file server
// on loopback over a folder (stubs/server/files), for the app's URL settings to point at.
package server

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class FileServer(root: File, port: Int = 0) : AutoCloseable {
    private val root = root.canonicalFile
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { exchange ->
            val file = File(this@FileServer.root, exchange.requestURI.path).canonicalFile
            val body = file.takeIf { it.isFile && it.startsWith(this@FileServer.root) }?.readBytes()
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }

    /** The server's address, ending in a slash. */
    val url: String get() = "http://localhost:${server.address.port}/"

    override fun close() = server.stop(0)
}
