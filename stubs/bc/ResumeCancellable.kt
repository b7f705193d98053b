// Stand-in for a kotlinx-coroutines internal (minified name): resumes a (dispatching) continuation
// cancellably; hands on to kotlinx's own resumeCancellableWith.
package bc

import kotlin.coroutines.Continuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

object g_2 {
    @OptIn(InternalCoroutinesApi::class)
    @JvmStatic
    fun <T> e(continuation: Continuation<T>, result: Result<T>, onCancellation: ((Throwable) -> Unit)?) =
        continuation.resumeCancellableWith(result)
}
