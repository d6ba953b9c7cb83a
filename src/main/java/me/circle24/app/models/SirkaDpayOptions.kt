package me.circle24.app.models

import java.io.Serializable

/**
 * The order and customer fields of a payment, handed to SirkaDurianPayActivity as an extra.
 */
data class SirkaDpayOptions(
    val orderId: String,
    val customerName: String,
    val customerEmail: String,
    val customerPhone: String,
    val description: String,
    val callbackUrl: String,
    val metadata: String
) : Serializable
