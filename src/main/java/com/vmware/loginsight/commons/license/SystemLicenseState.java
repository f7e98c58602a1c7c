/*
 * The licence state of the system and the features a licence can grant.
 */
package com.vmware.loginsight.commons.license;

public class SystemLicenseState {

    /** Features a licence can grant. */
    public enum LicenseCapability {
        UPGRADE
    }
}
