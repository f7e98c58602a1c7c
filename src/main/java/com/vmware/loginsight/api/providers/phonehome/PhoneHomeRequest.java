/*
 * Body of a change of the phone-home setting: whether usage data is sent home.
 */
package com.vmware.loginsight.api.providers.phonehome;

public class PhoneHomeRequest {
    private Boolean enabled;

    public Boolean getEnabled() {
        return enabled;
    }
}
