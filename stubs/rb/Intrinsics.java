package rb;

/**
 * Stand-in for the minified name of kotlin.jvm.internal.Intrinsics: hands each call on to it.
 */
public final class Intrinsics {
    private Intrinsics() {
    }

    /** Kotlin's entry check on a non-null parameter, with the name first as the code calls it. */
    public static void f(String name, Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name);
    }

    /** Kotlin's {@code !!}. */
    public static void c(Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(value);
    }
}
