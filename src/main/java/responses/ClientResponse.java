package responses;

/**
 * Answer to a client patch; no field of it is read.
 */
public final class ClientResponse {
}
