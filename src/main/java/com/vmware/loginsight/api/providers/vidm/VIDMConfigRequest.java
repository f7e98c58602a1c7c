/*
 * Body of a VIDM authentication setup or test: the server, its tenant and the OAuth client
 * (username: client id, password: secret). Absent fields keep their stored values.
 */
package com.vmware.loginsight.api.providers.vidm;

public class VIDMConfigRequest {
    private Boolean enabled;
    private String hostname;
    private Integer port;
    private String tenant;
    private String username;
    private String password;
}
