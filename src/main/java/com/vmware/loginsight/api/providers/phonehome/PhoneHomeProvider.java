/*
 * Reads and changes the phone-home setting.
 */
package com.vmware.loginsight.api.providers.phonehome;

import com.vmware.loginsight.api.providers.ApiProvidersException;

public class PhoneHomeProvider {
    private static final PhoneHomeProvider INSTANCE = new PhoneHomeProvider();

    public static PhoneHomeProvider getInstance() {
        return INSTANCE;
    }

    public PhoneHomeResponse getConfig() throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    public void updateConfig(PhoneHomeRequest request) throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
