package com.lorrovia.sdk.ubform.errors.exceptions

/**
 * A response body that is not the JSON the SDK expects.
 */
class ParsingException(message: String) : Exception(message)
