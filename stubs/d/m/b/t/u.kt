// Stand-in for the UI kit's search listener, which is not served: the search header calls it with
// the keyword to search for.
package d.m.b.t

fun interface u {
    fun a(keyword: String)
}
