/*
 * Settings section of the API server: its secure port, the SSL-only switch and session lifetimes.
 */
package com.vmware.loginsight.config;

public class ApiServerConfig implements IConfigSectionHandler {
    private int serverSecurePort = 443;
    private boolean sslOnly = false;
    /** Seconds a session stays valid after its last use. */
    private long sessionTimeout = 1800;
    /** Seconds after its creation beyond which a session is never extended. */
    private long maxSessionTimeout = 86400;

    public int getServerSecurePort() {
        return serverSecurePort;
    }

    public boolean getSslOnly() {
        return sslOnly;
    }

    public long getSessionTimeout() {
        return sessionTimeout;
    }

    public long getMaxSessionTimeout() {
        return maxSessionTimeout;
    }
}
