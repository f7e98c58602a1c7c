/*
 * Answer to a node that joined the cluster with a join token: its token and the cluster's
 * configuration (sections as JSON, and the shared session secret).
 */
package com.vmware.loginsight.commons.jointoken;

import java.io.Serializable;

public class JoinWithTokenResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String nodeToken;
    private String distributedConfig;
    private String securityConfig;
    private String sessionSecret;

    public JoinWithTokenResult() {
    }

    public JoinWithTokenResult(String nodeToken, String distributedConfig, String securityConfig, String sessionSecret) {
        this.nodeToken = nodeToken;
        this.distributedConfig = distributedConfig;
        this.securityConfig = securityConfig;
        this.sessionSecret = sessionSecret;
    }

    public String getNodeToken() {
        return nodeToken;
    }

    public String getDistributedConfig() {
        return distributedConfig;
    }

    public String getSecurityConfig() {
        return securityConfig;
    }

    public String getSessionSecret() {
        return sessionSecret;
    }
}
