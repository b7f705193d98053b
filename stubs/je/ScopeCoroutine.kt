// Stand-in for a kotlinx-coroutines internal AppUtils calls by its minified name: the scope
// coroutine that hands its result on to the caller.
package je

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/** A scope in the given context whose completion resumes the caller's continuation. */
open class p_2(@JvmField val uCont: Continuation<Any?>, override val context: CoroutineContext) :
    Continuation<Any?>, CoroutineScope {
    override val coroutineContext: CoroutineContext get() = context

    override fun resumeWith(result: Result<Any?>) = uCont.resumeWith(result)
}
