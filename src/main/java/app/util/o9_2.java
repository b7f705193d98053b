package app.util;

/**
 * One event in a stats request; DoraFacade sets no field on it.
 */
public final class o9_2 {
}
