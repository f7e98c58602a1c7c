/*
 * Answers which features the licence keys stored in Cassandra grant.
 */
package com.vmware.loginsight.database.cache;

import com.vmware.loginsight.commons.license.SystemLicenseState;

public class LicenseCheck {
    private static final LicenseCheck INSTANCE = new LicenseCheck();

    public static LicenseCheck getInstance() {
        return INSTANCE;
    }

    public boolean isLicensedFor(SystemLicenseState.LicenseCapability capability) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
