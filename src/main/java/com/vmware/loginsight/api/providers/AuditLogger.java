/*
 * Records audit entries: what a user changed, and who.
 */
package com.vmware.loginsight.api.providers;

import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.rbac.RBACUser;

import org.apache.logging.log4j.Logger;

/**
 * Audit entries go only to this class's log, at info level; nothing else is stored.
 */
public class AuditLogger {
    private static final Logger logger = CustomLogger.getLogger(AuditLogger.class);

    /**
     * One line per call, for example "[audit] user=admin (42): Removed trusted certificate
     * ab12...".
     */
    public void logAudit(String message, RBACUser user) throws ApiProvidersException {
        logger.info("[audit] user={} ({}): {}", user.getUserName(), user.getId(), message);
    }
}
