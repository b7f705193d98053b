/*
 * Lets a collector of client fields report a value through store, or a failure through invalidate,
 * each naming its ClientField.
 */
package app.registration;

import app.registration.ClientSync.ClientField;

/**
 * A source of a client field (install referrer, advertising id).
 */
public interface FieldSource {

    /**
     * Told the collected value, or that it could not be had.
     */
    interface Listener {
        void store(ClientField field, String value);

        void invalidate(ClientField field);
    }
}
