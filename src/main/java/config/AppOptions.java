/*
 * Holds the application id that BaseRequest copies into a header on every request.
 */
package config;

/**
 * The app's identity, sent with each storage request.
 */
public final class AppOptions {
    private final String applicationId;

    public AppOptions(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
