package d.m.a.v.w.inbound

/**
 * Marker interface.
 */
interface Command
