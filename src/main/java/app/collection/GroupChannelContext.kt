/*
 * Wraps a collection event source, using the source's name as its identifier.
 */
package app.collection

class GroupChannelContext(val source: CollectionEventSource) : Identifiable {


    override val identifier: String get() = source.name

    override fun toString(): String {
        return "GroupChannelContext{source=$source}"
    }
}
