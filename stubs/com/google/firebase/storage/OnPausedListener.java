/* Stand-in for Firebase Storage (not served): an upload copies the file to
   <standin.storage.dir>/<path>, and its download URL is <standin.storage.baseUrl><path>. */
package com.google.firebase.storage;

public interface OnPausedListener<T> {
    void onPaused(T snapshot);
}
