// Stand-in for a play-services-measurement flag (minified name): b.zza() gives the flag, whose zza()
// gives its default value, true.
package d6

object ga_2 {
    fun interface Supplier<T> {
        fun zza(): T
    }

    @JvmField
    val b: Supplier<Supplier<Any?>> = Supplier { Supplier { true } }
}
