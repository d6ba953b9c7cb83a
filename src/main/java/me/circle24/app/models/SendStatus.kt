package me.circle24.app.models

/** How a payment ended. */
enum class SendingStatus { success, error, close }
