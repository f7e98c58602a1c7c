/*
 * Body of a support bundle stream request; an empty body asks for the default bundle.
 */
package com.vmware.loginsight.api.providers.support;

import com.vmware.loginsight.api.providers.ValidationErrors;

import java.util.List;

public class StreamBundleRequest {
    /** Ids of the manifests to collect (see SupportBundleProvider); every manifest when missing. */
    public List<String> manifests;

    public StreamBundleRequest() {
    }

    public ValidationErrors getValidationErrors() {
        ValidationErrors errors = new ValidationErrors();
        if (manifests != null && manifests.isEmpty()) {
            errors.addError("manifests", "At least one manifest is required.");
        } else if (manifests != null && !SupportBundleProvider.getInstance().getVMSupportManifests().containsAll(manifests)) {
            errors.addError("manifests", "Unknown manifest in " + manifests + "; known: "
                    + SupportBundleProvider.getInstance().getVMSupportManifests() + ".");
        }
        return errors;
    }

    /** The manifests to collect. */
    public List<String> getManifests() {
        return manifests != null ? manifests : SupportBundleProvider.getInstance().getVMSupportManifests();
    }
}
