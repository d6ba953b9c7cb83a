/*
 * Sealed root that limits connection commands to subclasses in this package and module.
 */
package app.connection.command

import d.m.a.v.w.inbound.Command

sealed class ConnectionCommand : Command
