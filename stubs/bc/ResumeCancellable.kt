// Stand-in for a kotlinx-coroutines internal (minified name): resumes a (dispatching) continuation.
package bc

import kotlin.coroutines.Continuation

object g_2 {
    @JvmStatic
    fun <T> e(continuation: Continuation<T>, result: Result<T>, onCancellation: ((Throwable) -> Unit)?) =
        continuation.resumeWith(result)
}
