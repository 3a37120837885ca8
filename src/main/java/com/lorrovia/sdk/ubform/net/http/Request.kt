package com.lorrovia.sdk.ubform.net.http

/**
 * One call to the feedback backend; url is relative to the client's base URL unless it starts
 * with http.
 */
class Request(
    val method: String,
    val url: String,
    val body: String? = null,
    val headers: Map<String, String> = mapOf("Content-Type" to "application/json")
) {
    companion object {
        const val GET = "GET"
        const val POST = "POST"
    }
}
