package responses;

/**
 * Answer to a config fetch; no field of it is read.
 */
public final class ConfigResponse {
}
