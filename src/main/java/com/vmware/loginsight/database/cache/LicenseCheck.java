/*
 * Answers which features the licence keys stored in Cassandra grant.
 */
package com.vmware.loginsight.database.cache;

import com.datastax.oss.driver.api.core.DriverException;
import com.datastax.oss.driver.api.core.cql.Row;
import com.vmware.loginsight.cassandra.CassandraClient;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.commons.license.SystemLicenseState;
import com.vmware.loginsight.lib.CustomLogger;

import java.time.Instant;

import org.apache.logging.log4j.Logger;

/**
 * Checks licence features directly against the license_keys table on each call, keeping no state
 * beyond the shared singleton.
 */
public class LicenseCheck {
    private static final Logger logger = CustomLogger.getLogger(LicenseCheck.class);
    private static final LicenseCheck INSTANCE = new LicenseCheck();

    public static LicenseCheck getInstance() {
        return INSTANCE;
    }

    /**
     * True when an unexpired licence key grants the feature; false when none does or the keys
     * cannot be read.
     */
    public boolean isLicensedFor(SystemLicenseState.LicenseCapability capability) {
        try {
            // Taken once so every key is compared with the same instant.
            Instant now = Instant.now();
            for (Row key : CassandraClient.getSession().execute("SELECT capabilities, expires_at FROM license_keys")) {
                Instant expiresAt = key.getInstant("expires_at");
                // A key with no expiry never expires; one expiring exactly now already counts as
                // expired, since isAfter is strict.
                if ((expiresAt == null || expiresAt.isAfter(now))
                        && key.getSet("capabilities", String.class).contains(capability.name())) {
                    return true;
                }
            }
        } catch (CassandraException | DriverException e) {
            // A read failure, even after some keys were seen, falls through to false.
            logger.error("Cannot read licence keys", e);
        }
        return false;
    }
}
