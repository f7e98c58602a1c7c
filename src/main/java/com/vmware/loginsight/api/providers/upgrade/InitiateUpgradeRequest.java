/*
 * Body of an upgrade initialization: the pak to use, by file name and/or download URL.
 */
package com.vmware.loginsight.api.providers.upgrade;

public class InitiateUpgradeRequest {
    public String pakFileName;
    public String pakUrl;

    public InitiateUpgradeRequest() {
    }

    public InitiateUpgradeRequest(String pakFileName) {
        this.pakFileName = pakFileName;
    }
}
