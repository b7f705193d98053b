// Stand-in for a kotlinx-coroutines internal (minified name): starts the block in the caller's
// thread with the coroutine as its completion, returning its result or COROUTINE_SUSPENDED.
package f

object c_2 {
    @JvmStatic
    fun o(coroutine: je.p_2, receiver: Any?, block: Function2<Any?, Any?, Any?>): Any? =
        block.invoke(receiver, coroutine)
}
