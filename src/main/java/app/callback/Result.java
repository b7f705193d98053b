package app.callback;

/**
 * The outcome of an operation, as CallbackHolder.ResultCallback receives it.
 */
public final class Result<T> {
}
