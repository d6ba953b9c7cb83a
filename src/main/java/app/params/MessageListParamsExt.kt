/*
 * Returns a copy carrying a fresh `MessagePayloadFilter`; the receiver stays unchanged.
 */
package app.params

import app.message.filter.MessagePayloadFilter

fun MessageListParams2.resetPayloadFilter(): MessageListParams2 {
    return this.copy().apply { this.messagePayloadFilter = MessagePayloadFilter() }
}
