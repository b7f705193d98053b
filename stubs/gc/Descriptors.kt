// Stand-ins for kotlin-reflect descriptor internals that AppUtils names (minified): package-fragment
// providers (c0_2, and e0_2 that fills a list itself), class descriptors (e_2) and type-parameter
// descriptors (u0_2).
package gc

interface c0_2 {
    /** The package fragments under the name. */
    fun c(fqName: ed.c_2): Collection<Any?>
}

interface e0_2 : c0_2 {
    /** Adds the package fragments under the name to the list. */
    fun a(fqName: ed.c_2, packageFragments: MutableCollection<Any?>)

    /** True when no fragment is under the name. */
    fun b(fqName: ed.c_2): Boolean
}

class e_2(@JvmField val fqName: ed.c_2, @JvmField val isInline: Boolean)

class u0_2(@JvmField val upperBounds: List<vd.a0_2>)
