/*
 * Details reported in an upgrade error's body.
 */
package com.vmware.loginsight.api.providers.upgrade;

public enum UpgradeError {
    MALFORMED_URL,
    CANCELLED,
    STARTED
}
