/*
 * The server's version: {"version": ..., "releaseName": ...}.
 */
package com.vmware.loginsight.api.providers.version;

/**
 * There are no setters, so values are fixed at construction. releaseName is null when built by
 * getVersionUnauthenticated.
 */
public class VersionResponse {
    private String version;
    private String releaseName;

    public VersionResponse(String version, String releaseName) {
        this.version = version;
        this.releaseName = releaseName;
    }

    public String getVersion() {
        return version;
    }
}
