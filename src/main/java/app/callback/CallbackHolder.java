/*
 * Declares a nested generic callback interface that delivers one Result.
 */
package app.callback;

public interface CallbackHolder<T> {

    public interface ResultCallback<T> {
        void onResult(Result<T> result);
    }
}
