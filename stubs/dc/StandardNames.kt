// Stand-in for kotlin-reflect's standard names (minified name): g is kotlin.Result.
package dc

object p_2 {
    @JvmField
    val g = ed.c_2("kotlin.Result")
}
