/*
 * Body of a support bundle stream request; an empty body asks for the default bundle.
 */
package com.vmware.loginsight.api.providers.support;

import com.vmware.loginsight.api.providers.ValidationErrors;

public class StreamBundleRequest {

    public StreamBundleRequest() {
    }

    public ValidationErrors getValidationErrors() {
        return new ValidationErrors();
    }
}
