/*
 * Decides whether a cross-origin request's Origin may be echoed in ACCESS-CONTROL-ALLOW-ORIGIN.
 */
package com.vmware.loginsight.api;

import java.util.List;

public class CorsValidator {
    /** The origins of setting loginsight.cors.origins, set by each application start. */
    private static volatile List<String> origins = List.of();

    public static void setOrigins(List<String> configured) {
        origins = List.copyOf(configured);
    }

    /**
     * True for an origin listed in the settings.
     */
    public boolean isValidOrigin(String origin) {
        return origins.stream().anyMatch(allowed -> allowed.equalsIgnoreCase(origin));
    }
}
