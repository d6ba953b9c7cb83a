package me.circle24.app.models

import java.io.Serializable

/**
 * The outcome of a payment returned by SirkaDurianPayActivity: the payment id, the error
 * reason or the close reason, and which of the three it is.
 */
data class PaymentResult(val text: String, val status: SendStatus) : Serializable
