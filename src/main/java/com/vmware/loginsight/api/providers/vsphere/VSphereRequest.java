/*
 * Connection details and collection settings of a virtualization-manager integration.
 */
package com.vmware.loginsight.api.providers.vsphere;

public class VSphereRequest {
    private String hostname;
    private String username;
    private String password;
    private Boolean collectEvents;
    private Boolean configureNewEsxiHostsAutomatically;
}
