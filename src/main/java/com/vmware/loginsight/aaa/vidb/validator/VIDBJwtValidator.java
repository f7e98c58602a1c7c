/*
 * Checks a JWT against the keys of a VIDB identity server tenant.
 */
package com.vmware.loginsight.aaa.vidb.validator;

import com.vmware.loginsight.api.providers.ApiProvidersException;

public class VIDBJwtValidator {

    public boolean isTokenValid(String hostname, int port, String tenant, String token) throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
