/*
 * Sends one HTTP request to the storage service with HttpURLConnection and keeps its outcome on
 * the object. A subclass supplies the method and StorageTarget the URI, and headers are sent in
 * insertion order, starting with the app id from AppOptions. Headers must be set before
 * performRequest. The result getters give 0 or null until performRequest has completed.
 */
package net.zallario.request;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import config.AppOptions;
import storage.StorageTarget;

/**
 * A request to the storage service: the method and URI come from the subclass and the target, the
 * headers from setHeader. performRequest sends it and keeps the response's code, headers and body.
 */
public abstract class BaseRequest {
    private final StorageTarget target;
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Keyed case-insensitively, so a lookup of content-type finds a Content-Type header; repeated
     * headers are stored joined with commas.
     */
    private final Map<String, String> resultHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private int resultCode;
    private String resultBody;

    protected BaseRequest(StorageTarget target, AppOptions options) {
        this.target = target;
        // Set first, so it is sent first; a later setHeader with the same name changes its value
        // but keeps its place in the LinkedHashMap.
        setHeader("x-firebase-gmpid", options.getApplicationId());
    }

    public abstract String getMethod();

    public Uri getUri() {
        return target.getHttpUri();
    }

    public final void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void performRequest() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getUri().toString()).openConnection();
        try {
            connection.setRequestMethod(getMethod());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A POST never carries a body here: a fixed length of 0 is declared, and the output
            // stream is opened and closed empty.
            if ("POST".equals(getMethod())) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(0);
                connection.getOutputStream().close();
            }
            // The status decides below which stream holds the body.
            resultCode = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, which is skipped
                // because a TreeMap with this comparator can't take a null key.
                if (header.getKey() != null) {
                    resultHeaders.put(header.getKey(), String.join(",", header.getValue()));
                }
            }
            // Codes of 400 and up put their body on the error stream, which can be null; then the
            // body becomes an empty string. For example, a 404 without a body gives resultCode 404
            // and an empty resultBody.
            InputStream body = resultCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            resultBody = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            // Runs even when a step throws; the result fields then keep whatever was set before
            // the failure.
            connection.disconnect();
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Null for a header the response did not have.
     */
    public String getResultHeader(String name) {
        return resultHeaders.get(name);
    }

    public String getResultBody() {
        return resultBody;
    }
}
