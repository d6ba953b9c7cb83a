package me.circle24.app.models

/** How a payment ended. */
enum class SendStatus { success, error, close }
