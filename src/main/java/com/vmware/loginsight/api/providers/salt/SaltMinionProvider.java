/*
 * Reads, sets and deletes the salt minion configuration.
 */
package com.vmware.loginsight.api.providers.salt;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.agents.BadRequestException;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.config.MissingConfigurationException;

public class SaltMinionProvider {
    private static final SaltMinionProvider INSTANCE = new SaltMinionProvider();

    public static SaltMinionProvider getInstance() {
        return INSTANCE;
    }

    public JsonNode getSaltConfig() throws MissingConfigurationException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public JsonNode configure(SaltMinionConfigRequest request)
            throws ApiProvidersException, MissingConfigurationException, BadRequestException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    public JsonNode deleteSaltConfig() throws ApiProvidersException, MissingConfigurationException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
