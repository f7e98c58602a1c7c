/*
 * Body of an Active Directory authentication setup or test: the domain, the bind account and how
 * to reach the domain controllers (no servers: the domain's own DNS name; port 0: the default of
 * the connection). Absent fields keep their stored values.
 */
package com.vmware.loginsight.api.providers.ad;

import java.util.List;

public class ADConfigRequest {
    private Boolean enableAD;
    private String domain;
    private String username;
    private String password;
    private List<String> servers;
    private Integer port;
    private Boolean useSSL;
}
