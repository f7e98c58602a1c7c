/*
 * VIDM part of AuthenticationConfig: the server and tenant, as for VIDB (a host name, or a URL
 * whose scheme is kept), and the OAuth client the server is called with.
 */
package com.vmware.loginsight.config;

public class VIDMAuthenticationConfig extends VIDBAuthenticationConfig {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
