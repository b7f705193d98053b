// Stand-in for kotlin-reflect's inline-class check (minified name).
package hd

object h_2 {
    @JvmStatic
    fun b(descriptor: Any?): Boolean = descriptor is gc.e_2 && descriptor.isInline
}
