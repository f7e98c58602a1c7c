/*
 * The phone-home setting: whether usage data is sent home.
 */
package com.vmware.loginsight.api.providers.phonehome;

public class PhoneHomeResponse {
    private final boolean enabled;

    public PhoneHomeResponse(boolean enabled) {
        this.enabled = enabled;
    }
}
