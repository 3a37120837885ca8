/*
 * Turns a Request into a blocking HttpURLConnection call inside executeNow and wraps the outcome
 * in the private UbResponse. execute runs that call on a cached thread pool and picks the callback
 * by whether error is null. Connect and read each time out after TIMEOUT_MS.
 */
package com.lorrovia.sdk.ubform.net.http

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * HTTP client of the SDK. Each request runs on a background thread; the callback is called on that
 * thread. Status codes from 200 to 299 are successes, every other answer and every I/O error is a
 * failure (status 0 when there was no answer).
 */
open class UbServiceClient(val baseUrl: String) {

    private val executor: ExecutorService = Executors.newCachedThreadPool()

    open fun execute(request: Request, callback: ResponseCallback) {
        executor.execute {
            val response = executeNow(request)
            if (response.error == null) callback.onSuccess(response) else callback.onFailure(response)
        }
    }

    private fun executeNow(request: Request): Response {
        // For example, base "host/api/" with url "/forms/7" gives "host/api/forms/7"; trimming the
        // slashes on both sides keeps exactly one separator.
        val url = if (request.url.startsWith("http")) request.url else baseUrl.trimEnd('/') + "/" + request.url.trimStart('/')
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = request.method
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            request.headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            request.body?.let { body ->
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val status = connection.responseCode
            // Error statuses are read from errorStream, which can be null; a null stream gives a
            // null body.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.use { it.readBytes().toString(Charsets.UTF_8) }
            // The status line sits under a null key in headerFields and is dropped here; repeated
            // headers are joined with commas.
            val headers = connection.headerFields.filterKeys { it != null }
                .mapValues { it.value.joinToString(",") }
            UbResponse(status, headers, body, if (status in 200..299) null else "HTTP $status")
        } catch (e: IOException) {
            UbResponse(0, emptyMap(), null, e.toString())
        } finally {
            connection?.disconnect()
        }
    }

    private class UbResponse(
        override val statusCode: Int,
        override val headers: Map<String, String>,
        override val body: String?,
        override val error: String?
    ) : Response

    companion object {
        private const val TIMEOUT_MS = 15000
    }
}
