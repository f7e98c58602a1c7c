/*
 * A failure resolving users, roles or capabilities.
 */
package com.vmware.loginsight.rbac;

public class RBACException extends Exception {

    public RBACException(String message) {
        super(message);
    }

    public RBACException(String message, Throwable cause) {
        super(message, cause);
    }
}
