// Stand-in for the Kotlin stdlib's coroutine debug probe (minified name): no debugger here.
package b0

import kotlin.coroutines.Continuation

object b_2 {
    @JvmStatic
    fun q(continuation: Continuation<*>) {
    }
}
