package me.circle24.app.constants

/** The names of the Intent extras that carry the analytics settings into the chat screen. */
enum class MixpanelKey { MIXPANEL_TOKEN, MIXPANEL_ENV, MIXPANEL_USER }
