package com.lorrovia.sdk.ubform.net.http

/**
 * An answer of the feedback backend. error is null when the request succeeded.
 */
interface Response {
    val statusCode: Int
    val headers: Map<String, String>
    val body: String?
    val error: String?
}
