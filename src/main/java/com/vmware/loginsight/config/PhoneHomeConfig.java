/*
 * Settings section of the customer experience programme: whether usage data is sent home.
 */
package com.vmware.loginsight.config;

public class PhoneHomeConfig implements IConfigSectionHandler {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }
}
