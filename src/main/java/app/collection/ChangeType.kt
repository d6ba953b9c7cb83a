/*
 * The kinds of change a collection can report, including NONE.
 */
package app.collection

enum class ChangeType {
    ADD, DELETE, UPDATE, NONE
}
