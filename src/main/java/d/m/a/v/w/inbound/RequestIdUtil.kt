package d.m.a.v.w.inbound

/** Returns true if the payload contains a `req_id` key. */
fun hasRequestId(data: String): Boolean =
    data.contains("\"req_id\"")
