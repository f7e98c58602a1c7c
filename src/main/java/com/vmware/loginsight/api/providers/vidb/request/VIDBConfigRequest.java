/*
 * Body of a VIDB authentication setup: where the server is and whether the authentication is on.
 */
package com.vmware.loginsight.api.providers.vidb.request;

public class VIDBConfigRequest extends VIDBRequest {
    private Boolean enabled;
}
