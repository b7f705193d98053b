// Stand-ins for kotlinx-coroutines internals AppUtils calls by their minified names: the scope
// coroutine that hands its result on to the caller, and the thread-context save and restore.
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

/** Thread-context update (b) and restore (a): no element here keeps thread state. */
object r_2 {
    @JvmStatic
    fun b(context: CoroutineContext, countOrElement: Any?): Any? = null

    @JvmStatic
    fun a(context: CoroutineContext, oldState: Any?) {
    }
}
