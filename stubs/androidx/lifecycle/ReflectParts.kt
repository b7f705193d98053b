// Stand-ins under minified names that AppUtils uses: q0_2 is kotlin-reflect's representative upper
// bound of a type parameter (its first bound); m_2 the object type a class tag is built for.
package androidx.lifecycle

object q0_2 {
    @JvmStatic
    fun p(typeParameter: gc.u0_2): vd.a0_2 = typeParameter.upperBounds.first()
}

interface m_2
