package app.chat.command

import d.m.a.a0.a.a.a.p_2

/**
 * One p_2 instance, created once and shared by all code that reads jsonHelper.
 */
val jsonHelper = p_2()
