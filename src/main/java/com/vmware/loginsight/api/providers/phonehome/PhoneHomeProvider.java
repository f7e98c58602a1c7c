/*
 * Reads and changes the phone-home setting, kept as the PhoneHomeConfig section.
 */
package com.vmware.loginsight.api.providers.phonehome;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ApiProvidersHelper;
import com.vmware.loginsight.api.providers.IntegrationClient;
import com.vmware.loginsight.config.PhoneHomeConfig;

/**
 * Holds no state; each call loads or writes the PhoneHomeConfig section through the shared
 * helpers.
 */
public class PhoneHomeProvider {
    private static final PhoneHomeProvider INSTANCE = new PhoneHomeProvider();

    public static PhoneHomeProvider getInstance() {
        return INSTANCE;
    }

    public PhoneHomeResponse getConfig() throws ApiProvidersException {
        // Only the enabled flag of the loaded section reaches the answer.
        return new PhoneHomeResponse(ApiProvidersHelper.loadConfig(PhoneHomeConfig.class).isEnabled());
    }

    public void updateConfig(PhoneHomeRequest request) throws ApiProvidersException {
        // A body without enabled fails here, so the section is never written with a missing flag.
        ApiProvidersHelper.require("enabled", request.getEnabled());
        // The request is converted into the config type, and the result is written as the section.
        IntegrationClient.writeSection(ApiProvidersHelper.convert(request, PhoneHomeConfig.class));
    }
}
