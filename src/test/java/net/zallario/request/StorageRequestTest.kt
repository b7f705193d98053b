/*
 * Runs GetRequest, QueryUploadRequest and CancelUploadRequest against a local StorageServer. Each
 * test checks both the HTTP call recorded on the server and the code, body or headers the request
 * exposes afterwards. The target places bucket "bkt" and object "images/a.png" under the server's
 * /v0 base.
 */
package net.zallario.request

import android.net.Uri
import config.AppOptions
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import storage.StorageServer
import storage.StorageTarget

@RunWith(RobolectricTestRunner::class)
class StorageRequestTest {
    private val server = StorageServer()
    private val options = AppOptions("1:app")
    private val target = StorageTarget(Uri.parse(server.address() + "/v0"), "bkt", "images/a.png")

    @After
    fun stop() = server.stop()

    @Test
    fun getAsksForTheObjectsMetadata() {
        server.put("bkt", "images/a.png", ByteArray(3))
        val request = GetRequest(target, options).apply { performRequest() }
        // The object name goes into a single path segment, so its slash is escaped as %2F; the
        // metadata reply reports the 3-byte size as a string.
        assertEquals(listOf("GET", "/v0/b/bkt/o/images%2Fa.png"), server.calls.single().let { listOf(it.method, it.path) })
        assertEquals(200, request.resultCode)
        assertEquals("""{"bucket":"bkt","name":"images/a.png","size":"3"}""", request.resultBody)

        // An object that was never put gives 404.
        val missing = GetRequest(StorageTarget(Uri.parse(server.address() + "/v0"), "bkt", "none"), options)
        assertEquals(404, missing.apply { performRequest() }.resultCode)
    }

    @Test
    fun uploadSessionsAreQueriedAndCancelled() {
        // A session opened with 5 is queried with a POST carrying the resumable protocol and the
        // query command. It reports itself active with 5 bytes received.
        val session = Uri.parse(server.openSession(5))
        val query = QueryUploadRequest(target, options, session).apply { performRequest() }
        val call = server.calls.single()
        assertEquals(listOf("POST", "/upload/s1", "resumable", "query"),
            listOf(call.method, call.path, call.headers.getFirst("x-goog-upload-protocol"), call.headers.getFirst("x-goog-upload-command")))
        assertEquals(listOf("active", "5"), listOf(query.getResultHeader("x-goog-upload-status"), query.getResultHeader("X-Goog-Upload-Size-Received")))

        // Cancelling sends the cancel command. After that the session is gone, so a fresh query
        // gets 404.
        val cancel = CancelUploadRequest(target, options, session).apply { performRequest() }
        assertEquals(listOf(200, "cancel"), listOf(cancel.resultCode, server.calls[1].headers.getFirst("X-Goog-Upload-Command")))
        assertEquals(404, QueryUploadRequest(target, options, session).apply { performRequest() }.resultCode)
    }
}
