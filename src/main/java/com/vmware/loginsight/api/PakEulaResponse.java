/*
 * Answer to an upgrade initialization: the pak's EULA text and the version it upgrades to.
 */
package com.vmware.loginsight.api;

public class PakEulaResponse {
    private String eula;
    private String version;

    public PakEulaResponse(String eula, String version) {
        this.eula = eula;
        this.version = version;
    }
}
