// Stand-ins for kotlin-reflect's type model (minified names): a type (a0_2), a simple type (i0_2),
// an error type (r_2), a flexible type with lower bound b and upper bound c (u_2), a type argument
// (c1_2), the type factory (b0_2) and a type's constructor (TypeConstructor, unnamed in the code).
package vd

abstract class a0_2 {
    /** The type itself, unwrapped. */
    abstract fun V0(): a0_2

    abstract fun S0(): TypeConstructor

    /** The type arguments. */
    abstract fun R0(): List<c1_2>

    abstract fun getAnnotations(): hc.h_2
}

/** b() is the class or type parameter the type is made of. */
class TypeConstructor(private val descriptor: Any?) {
    fun b(): Any? = descriptor
}

class c1_2(@JvmField val type: a0_2)

open class i0_2(
    private val constructor: TypeConstructor,
    private val arguments: List<c1_2>,
    private val annotations: hc.h_2,
    private val nullable: Boolean,
) : a0_2() {
    override fun V0(): a0_2 = this
    override fun S0() = constructor
    override fun R0() = arguments
    override fun getAnnotations() = annotations

    fun T0() = nullable

    /** The same type with other annotations. */
    fun a1_3(newAnnotations: hc.h_2) = i0_2(constructor, arguments, newAnnotations, nullable)
}

class r_2(constructor: TypeConstructor) : i0_2(constructor, emptyList(), hc.h_2(), false)

class u_2(@JvmField val b: i0_2, @JvmField val c: i0_2) : a0_2() {
    override fun V0(): a0_2 = this
    override fun S0() = b.S0()
    override fun R0() = b.R0()
    override fun getAnnotations() = b.getAnnotations()

    /** The bound the type stands for, its lower one. */
    fun Z0(): i0_2 = b
}

/**
 * c returns a bound only when both are the very same object, while kotlin-reflect compares the
 * bounds with equals.
 */
object b0_2 {
    /** A flexible type, or the bound itself when both are the same. */
    @JvmStatic
    fun c(lower: i0_2, upper: i0_2): a0_2 = if (lower === upper) lower else u_2(lower, upper)

    /**
     * The refiner argument is ignored here, while kotlin-reflect uses it to refine the type's
     * member scope.
     */
    @JvmStatic
    fun e(
        annotations: hc.h_2, constructor: TypeConstructor, arguments: List<c1_2>, nullable: Boolean, refiner: Any?,
    ): i0_2 =
        i0_2(constructor, arguments, annotations, nullable)
}
