/*
 * Decides whether a cross-origin request's Origin may be echoed in ACCESS-CONTROL-ALLOW-ORIGIN.
 */
package com.vmware.loginsight.api;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.List;

public class CorsValidator {
    /** The origins of setting loginsight.cors.origins, set by each application start. */
    private static volatile List<String> origins = List.of();

    public static void setOrigins(List<String> configured) {
        origins = List.copyOf(configured);
    }

    /**
     * True for an origin listed in the settings, or an http or https origin whose host is an
     * address of this machine.
     */
    public boolean isValidOrigin(String origin) {
        if (origins.stream().anyMatch(allowed -> allowed.equalsIgnoreCase(origin))) {
            return true;
        }
        try {
            URI uri = new URI(origin);
            String scheme = uri.getScheme();
            if (uri.getHost() == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                return false;
            }
            InetAddress address = InetAddress.getByName(uri.getHost());
            return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
