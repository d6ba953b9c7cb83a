/*
 * Gives an object a string identifier.
 */
package app.collection

internal interface Identifiable {
    val identifier: String
}
