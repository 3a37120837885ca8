package com.lorrovia.sdk.ubform.errors.exceptions

import com.lorrovia.sdk.ubform.net.http.Response

/**
 * A response that arrived but cannot be used, e.g. one without body.
 */
class ResponseErrorException(message: String, val response: Response) : Exception(message)
