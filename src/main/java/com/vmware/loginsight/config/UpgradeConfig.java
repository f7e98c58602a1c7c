/*
 * Settings section of upgrades.
 */
package com.vmware.loginsight.config;

public class UpgradeConfig implements IConfigSectionHandler {
    /** Whether a pak may be applied even when its version checks fail. */
    private boolean forceUpgradeEnabled = false;

    public boolean isForceUpgradeEnabled() {
        return forceUpgradeEnabled;
    }
}
