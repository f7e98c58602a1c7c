/*
 * Records audit entries: what a user changed, and who.
 */
package com.vmware.loginsight.api.providers;

import com.vmware.loginsight.rbac.RBACUser;

public class AuditLogger {

    public void logAudit(String message, RBACUser user) throws ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
