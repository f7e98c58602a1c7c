/*
 * Active Directory part of AuthenticationConfig: the domain, its domain controllers (none: the
 * domain's own DNS name) and the account that binds to look users up.
 */
package com.vmware.loginsight.config;

import java.util.List;

public class ADAuthenticationConfig {
    private boolean enableAD;
    private String domain;
    private String username;
    private String password;
    private List<String> servers = List.of();
    /** 0: the LDAP default of the connection (389, or 636 with SSL). */
    private int port;
    private boolean useSSL;

    public boolean isEnabled() {
        return enableAD;
    }

    public String getDomain() {
        return domain;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public List<String> getServers() {
        return servers == null || servers.isEmpty() ? List.of(domain) : servers;
    }

    public int getPort() {
        return port > 0 ? port : useSSL ? 636 : 389;
    }

    public boolean getUseSSL() {
        return useSSL;
    }
}
