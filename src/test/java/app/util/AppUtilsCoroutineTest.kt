/*
 * Checks AppUtils.runWithContext and launchCoroutine by calling them with hand-made continuations
 * instead of through suspend calls. Recorder captures what a suspended call finally resumes with,
 * so a test can tell an immediate return from a later resumption. block turns a suspend lambda
 * into the plain function form these helpers accept.
 */
package app.util

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test

@Suppress("UNCHECKED_CAST")
class AppUtilsCoroutineTest {
    private val pool = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * A suspend lambda with a receiver is also a Function2 of receiver and continuation, which is
     * the form the helpers take.
     */
    private fun block(body: suspend Any?.() -> Any?) = body as Function2<Any?, Any?, Any?>

    private class Recorder(override val context: CoroutineContext) : Continuation<Any?> {
        val result = CompletableFuture<Any?>()
        override fun resumeWith(result: Result<Any?>) {
            // getOrThrow turns a failed resumption into an exception thrown from resumeWith,
            // instead of a future holding the failure.
            this.result.complete(result.getOrThrow())
        }
    }

    @Test
    fun runWithContextRunsInPlaceOrDispatchesToTheNewDispatcher() {
        // An empty added context returns the block's value directly.
        assertEquals(42, AppUtils.runWithContext(EmptyCoroutineContext, block { 42 }, Recorder(EmptyCoroutineContext)))

        // Same dispatcher, other name: runs undispatched and sees the new context.
        val name = block { (this as CoroutineScope).coroutineContext[CoroutineName]!!.name }
        // The caller runs on pool and only the name differs, so the block runs without dispatch
        // and sees name "b".
        assertEquals("b", AppUtils.runWithContext(CoroutineName("b"), name, Recorder(pool + CoroutineName("a"))))
        val crayon = ThreadLocal<String>()
        // The thread-local holds "crayon" only while the block runs and is null again afterwards.
        assertEquals("crayon", AppUtils.runWithContext(crayon.asContextElement("crayon"), block { crayon.get() }, Recorder(EmptyCoroutineContext)))
        assertNull(crayon.get())

        // Another dispatcher: suspends, and the result comes once its task has run.
        val tasks = ArrayList<Runnable>()
        val caller = Recorder(EmptyCoroutineContext)
        // The executor only queues tasks, so the call must return COROUTINE_SUSPENDED, and the
        // caller gets 42 only after the queued tasks run.
        assertSame(COROUTINE_SUSPENDED, AppUtils.runWithContext(Executor { tasks.add(it) }.asCoroutineDispatcher(), block { 42 }, caller))
        tasks.forEach { it.run() }
        assertEquals(42, caller.result.getNow(null))
    }

    @Test
    fun aCancelledJobStopsTheBlockBeforeItRuns() {
        var ran = false
        assertThrows(CancellationException::class.java) {
            // A cancelled Job in the caller's context makes the call throw before the block runs,
            // and a scope with a cancelled Job never starts the launched block.
            AppUtils.runWithContext(EmptyCoroutineContext, block { ran = true }, Recorder(Job().apply { cancel() }))
        }
        assertFalse(ran)
        runBlocking { AppUtils.launchCoroutine(CoroutineScope(Job().apply { cancel() }), block { ran = true }).join() }
        assertFalse(ran)
    }

    @Test
    fun launchAddsTheDefaultDispatcherOnlyWhenTheScopeHasNone() = runBlocking {
        val seen = CompletableFuture<Any?>()
        val job = AppUtils.launchCoroutine(CoroutineScope(EmptyCoroutineContext), block { seen.complete(7) })
        job.join()
        assertEquals(7, seen.get())
        // With no dispatcher in the scope, the interceptor looked up through the job's b is
        // Dispatchers.Default; a scope that already has pool keeps pool.
        assertSame(Dispatchers.Default, job.b[ContinuationInterceptor])
        assertSame(pool, AppUtils.launchCoroutine(CoroutineScope(pool), block { }).b[ContinuationInterceptor])
    }
}
