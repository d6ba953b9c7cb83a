package me.circle24.app.models

import java.io.Serializable

/** The signed-in user the chat screen's analytics events are attached to. */
data class MixpanelUser(val userId: String) : Serializable
