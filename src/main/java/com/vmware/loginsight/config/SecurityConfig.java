/*
 * Settings section of cluster security: whether nodes may join without a join token.
 */
package com.vmware.loginsight.config;

public class SecurityConfig implements IConfigSectionHandler {
    private boolean allowLegacyJoin = false;

    public boolean getAllowLegacyJoin() {
        return allowLegacyJoin;
    }
}
