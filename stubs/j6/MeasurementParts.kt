// Stand-ins for play-services-measurement internals (minified names): a flag-value supplier
// (n1_2) and a class read only to be loaded (p1_2).
package j6

interface n1_2 {
    fun zza_2(): Any?
}

object p1_2 {
    @JvmField
    val a = Any()
}
