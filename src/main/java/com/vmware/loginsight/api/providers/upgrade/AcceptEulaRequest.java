/*
 * Body of a EULA answer for a pending upgrade: {"accepted": true|false}.
 */
package com.vmware.loginsight.api.providers.upgrade;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ErrorBody;

import java.util.Map;

public class AcceptEulaRequest {
    public Boolean accepted;

    public AcceptEulaRequest() {
    }

    /**
     * Throws BAD_REQUEST when accepted is missing.
     */
    public void validateAcceptEulaRequest() throws ApiProvidersException {
        if (accepted == null) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, ErrorBody.ErrorCode.FIELD_ERROR,
                    Map.of("accepted", "The field is required."), "Some fields have incorrect values");
        }
    }
}
