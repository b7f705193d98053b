/*
 * When serialized, the tests' patch bodies carry only the non-null field.
 */
package requests;

/**
 * Body of a client patch: the stored value of the field being patched; the other stays null.
 */
public final class ClientPatchBody {
    public String referrer;
    public String advertiserId;
}
