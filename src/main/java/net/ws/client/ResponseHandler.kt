/*
 * A single-method callback that receives a success or failure Response, so a lambda can implement
 * it.
 */
package net.ws.client

import app.util.Response

fun interface ResponseHandler<T> {
    fun onResult(result: Response<out T>)
}
