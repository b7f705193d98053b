/*
 * Listener that hands collected values to ClientSync.storeValue to be saved and patched, and on
 * invalidate marks the field as awaiting collection again.
 */
package app.registration;

import com.calldorado.doralytics.sdk.base.SdkState;

import app.registration.ClientSync.ClientField;

public final class FieldStoreListenerAlt implements FieldSource.Listener {
    @Override
    public final void store(ClientField field, String value) {
        ClientSync.storeValue(field, value);
    }

    @Override
    public final void invalidate(ClientField field) {
        SdkState.INSTANCE.setCollectionPending(field, true);
    }
}
