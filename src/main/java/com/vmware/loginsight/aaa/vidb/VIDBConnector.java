/*
 * Talks to the VIDB identity server over HTTP.
 */
package com.vmware.loginsight.aaa.vidb;

public class VIDBConnector {
    private static final VIDBConnector INSTANCE = new VIDBConnector();

    public static VIDBConnector getInstance() {
        return INSTANCE;
    }
}
