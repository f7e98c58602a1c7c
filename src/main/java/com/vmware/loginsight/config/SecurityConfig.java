/*
 * Settings section of cluster security: whether nodes may join without a join token, and the
 * token they join with.
 */
package com.vmware.loginsight.config;

public class SecurityConfig implements IConfigSectionHandler {
    private boolean allowLegacyJoin = false;
    /** Join token of the cluster, made on first request (deployment/token). */
    private String joinToken;

    public boolean getAllowLegacyJoin() {
        return allowLegacyJoin;
    }

    public String getJoinToken() {
        return joinToken;
    }
}
