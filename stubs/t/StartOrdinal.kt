// Stand-in for an R8 enum-unboxing helper (minified name): a 1-based enum code to its ordinal.
package t

object g_2 {
    @JvmStatic
    fun c(code: Int): Int = code - 1
}
