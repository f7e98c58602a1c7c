/*
 * Body of a salt minion setup: the master it connects to and its minion id (optional: the minion
 * then names itself).
 */
package com.vmware.loginsight.api.providers.salt;

public class SaltMinionConfigRequest {
    private String master;
    private String minionId;

    public String getMaster() {
        return master;
    }

    public String getMinionId() {
        return minionId;
    }
}
