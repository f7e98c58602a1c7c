/*
 * Body of a salt minion setup: the master it connects to and its minion id.
 */
package com.vmware.loginsight.api.providers.salt;

public class SaltMinionConfigRequest {
    private String master;
    private String minionId;
}
