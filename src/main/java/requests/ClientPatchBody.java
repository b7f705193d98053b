package requests;

/**
 * Body of a client patch; ClientSync puts no field in it.
 */
public final class ClientPatchBody {
}
