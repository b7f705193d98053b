// Stand-ins for the kotlinx-coroutines internals that AppUtils.runWithContext and launchCoroutine
// call by their minified names: the copyable-element check, the context merge, and the undispatched,
// dispatched and standalone coroutines.
package ge

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CopyableThreadContextElement
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException

/** The fold that tells whether a context holds an element to copy for a new coroutine. */
object s_2 {
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class, kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    @JvmField
    val a: (Boolean, CoroutineContext.Element) -> Boolean =
        { found, e -> found || e is CopyableThreadContextElement<*> }
}

/** Merges the added context into the parent's. */
object r_2 {
    /**
     * Always returns a plain sum and leaves isNewCoroutine unused; kotlinx's own merge does only
     * that when neither side holds a copyable thread-context element, and otherwise copies those
     * elements first.
     */
    @JvmStatic
    fun a(context: CoroutineContext, added: CoroutineContext, isNewCoroutine: Boolean): CoroutineContext =
        context + added
}

/** The coroutine for a new context with the same dispatcher: runs in the caller's thread. */
class i1_2(uCont: Continuation<Any?>, context: CoroutineContext) : je.p_2(uCont, context)

/** The coroutine for a new dispatcher: L() gives the result, or COROUTINE_SUSPENDED until it comes. */
class d0_2(uCont: Continuation<Any?>, context: CoroutineContext) : je.p_2(uCont, context) {
    private val decision = AtomicInteger() // 0 undecided, 1 suspended, 2 resumed
    @Volatile private var result: Result<Any?>? = null

    override fun resumeWith(result: Result<Any?>) {
        this.result = result
        if (!decision.compareAndSet(0, 2)) uCont.intercepted().resumeWith(result)
    }

    fun L(): Any? = if (decision.compareAndSet(0, 1)) COROUTINE_SUSPENDED else result!!.getOrThrow()
}

/** A launched coroutine: a Job, its scope and its completion; b is its context. */
@OptIn(InternalCoroutinesApi::class)
class e1_2(parentContext: CoroutineContext, active: Boolean) :
    AbstractCoroutine<Any?>(parentContext, true, active) {
    val b: CoroutineContext get() = context

    override fun handleJobException(exception: Throwable): Boolean {
        handleCoroutineException(context, exception)
        return true
    }
}
