package app.chat.command

import com.google.gson.JsonParser

/**
 * One JsonParser instance, created once and shared by all code that reads jsonHelper.
 */
val jsonHelper = JsonParser()
