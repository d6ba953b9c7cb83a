// Stand-in for Flutter's host side (io.flutter.plugin.common), which is not served here: a method
// call by name, with its arguments as a map.
package io.flutter.plugin.common

class MethodCall(val method: String, private val arguments: Map<String, Any?>? = null) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = arguments?.get(key) as T?
}
