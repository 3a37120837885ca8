/*
 * Receives the outcome of an asynchronous request, with one method for success and one for
 * failure.
 */
package com.lorrovia.sdk.ubform.net.http

interface ResponseCallback {
    fun onSuccess(response: Response)

    fun onFailure(response: Response)
}
