// Stand-in for kotlin-reflect's fully-qualified-name-of-a-class helper (minified name).
package ld

object a_2 {
    @JvmStatic
    fun g(descriptor: gc.e_2): ed.c_2 = descriptor.fqName
}
