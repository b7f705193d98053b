// Stand-in for a kotlinx-coroutines internal (minified name): the thread-context update (b) and
// restore (a); hands each on to kotlinx's own, which Kotlin code can't name.
package je;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.ThreadContextKt;

public final class r_2 {
    private r_2() {
    }

    /** Sets each thread-context element of the context; returns what it replaced. */
    public static Object b(CoroutineContext context, Object countOrElement) {
        return ThreadContextKt.updateThreadContext(context, countOrElement);
    }

    /** Restores what b replaced. */
    public static void a(CoroutineContext context, Object oldState) {
        ThreadContextKt.restoreThreadContext(context, oldState);
    }
}
