/*
 * Body of a VIDM authentication setup or test: the server, its tenant and the client account.
 */
package com.vmware.loginsight.api.providers.vidm;

public class VIDMConfigRequest {
    private boolean enabled;
    private String hostname;
    private int port;
    private String tenant;
    private String username;
    private String password;
}
