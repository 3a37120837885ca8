/*
 * Turns the callback-based UbServiceClient into Kotlin flows and maps responses to results.
 * executeRequest runs the request when the flow is collected and suspends on a deferred until a
 * callback completes it. It then emits the response, or throws ResponseException on failure.
 * serviceFlow turns each Response into a value with onSuccess. It sends body-less and failed
 * responses to onError and rethrows JSONException as ParsingException.
 */
package com.lorrovia.sdk.ubform.ext

import com.lorrovia.sdk.ubform.errors.exceptions.ParsingException
import com.lorrovia.sdk.ubform.errors.exceptions.ResponseErrorException
import com.lorrovia.sdk.ubform.errors.exceptions.ResponseException
import com.lorrovia.sdk.ubform.net.http.Request
import com.lorrovia.sdk.ubform.net.http.Response
import com.lorrovia.sdk.ubform.net.http.ResponseCallback
import com.lorrovia.sdk.ubform.net.http.UbServiceClient
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import org.json.JSONException

/**
 * Maps each [Response] with [onSuccess]; network errors and responses without body go to [onError],
 * JSON errors are rethrown as [ParsingException]
 */
fun <T> Flow<Response>.serviceFlow(onSuccess: (Response) -> T, onError: (Response) -> Unit): Flow<T> {
    // flatMapConcat handles responses one at a time, in upstream order. The outer catch reports a
    // ResponseException, such as one from executeRequest, to onError, and the flow then completes
    // without emitting.
    return flatMapConcat { response ->
        flowOf(response).map {
            // A null body is thrown as ResponseErrorException so that the first catch passes it to
            // onError, and nothing is emitted for that response.
            it.body?.let { responseBody ->
                onSuccess(object : Response {
                    override val statusCode = response.statusCode
                    override val headers = response.headers
                    override val body = responseBody
                    override val error = response.error
                })
            } ?: throw ResponseErrorException("UbResponse has body parameter null", response)
        }.catch { cause ->
            if (cause is ResponseErrorException) onError(cause.response) else throw cause
        }.catch { cause ->
            if (cause is JSONException) throw ParsingException("Parsing exception $cause") else throw cause
        }
    }.catch { cause ->
        if (cause is ResponseException) onError(cause.response) else throw cause
    }
}

/**
 * Execute the [request]
 * Emit the [Response]
 * throw [ResponseException] in case of network expcetion
 */
fun UbServiceClient.executeRequest(request: Request): Flow<Response> =
    flow {
        val deferred = CompletableDeferred<Response>()
        // completes the deferred from the client callback
        this@executeRequest.execute(request, object : ResponseCallback {
            override fun onSuccess(response: Response) {
                deferred.complete(response)
            }

            override fun onFailure(response: Response) {
                deferred.completeExceptionally(ResponseException(response))
            }
        })
        // Suspends until either callback fires. A failure makes await throw ResponseException, so
        // emit is never reached.
        emit(deferred.await())
    }
