package com.lorrovia.sdk.ubform.errors.exceptions

import com.lorrovia.sdk.ubform.net.http.Response

/**
 * A request that failed on the network or was answered with an error status.
 */
class ResponseException(val response: Response) : Exception(response.error)
