// Stand-in for Facebook Audience Network's AdSettings: keeps the test settings.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {
    private static IntegrationErrorMode integrationErrorMode;
    private static final List<String> testDevices = new ArrayList<>();

    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE
    }

    public static synchronized void setIntegrationErrorMode(IntegrationErrorMode mode) {
        // Only stored here; nothing in this stub reads it.
        integrationErrorMode = mode;
    }

    public static synchronized void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
