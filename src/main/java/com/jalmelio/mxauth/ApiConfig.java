/*
 * Exposes the debug flag from FeatureFlags and the API base URL, which AppConfig.serverUrl
 * resolves from a default host.
 */
package com.jalmelio.mxauth;

public class ApiConfig {
    public static final boolean debugEnabled = FeatureFlags.debugEnabled;

    public static String getBaseUrl() {
        return com.gartatia.videomanager.AppConfig.serverUrl("https://media.app.example/");
    }

}
