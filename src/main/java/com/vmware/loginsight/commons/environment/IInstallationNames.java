/*
 * Names of files inside the installation folder (see FileManager).
 */
package com.vmware.loginsight.commons.environment;

public interface IInstallationNames {
    /**
     * PEM public key that verifies the signature of script packages.
     */
    String PACKAGE_VERIFICATION_KEY = "package-verification-key.pem";
}
