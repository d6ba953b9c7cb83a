/*
 * Defines a single hook for recording named analytics events with optional JSON properties.
 */
package me.circle24.app

import org.json.JSONObject

interface AnalyticsTracker {
    fun trackEvent(eventName: String, eventProperties: JSONObject? = JSONObject())
}
