/*
 * Body of an Active Directory authentication setup or test: the domain, the bind account and how
 * to reach the domain controllers.
 */
package com.vmware.loginsight.api.providers.ad;

import java.util.List;

public class ADConfigRequest {
    private boolean enableAD;
    private String domain;
    private String username;
    private String password;
    private List<String> servers;
    private int port;
    private boolean useSSL;
}
