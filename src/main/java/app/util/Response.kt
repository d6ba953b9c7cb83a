/*
 * Result of an operation: Success carries a value, and Failure carries a ChatException plus a
 * fallback-API flag. Because A is covariant, Failure, as a Response<Nothing>, fits any
 * Response<A>.
 */
package app.util

import app.error.ChatException

@Suppress("UNCHECKED_CAST")
sealed class Response<out A> {
    data class Success<A> (val value: A) : Response<A>() {
        override fun toString(): String = "Response.Success(value: $value)"
    }

    data class Failure(val error: ChatException, val fromFallbackApi: Boolean = false) : Response<Nothing>() {
        override fun toString(): String = "Response.Failure(error: $error, fromFallbackApi: $fromFallbackApi)"
    }
}
