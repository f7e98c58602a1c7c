/*
 * A user signed in through a directory or identity server, with its local RBAC account.
 */
package com.vmware.loginsight.commons.db.data;

import com.vmware.loginsight.rbac.RBACUser;

public class User {
    private final RBACUser rbacUser;

    public User(RBACUser rbacUser) {
        this.rbacUser = rbacUser;
    }

    public RBACUser getRbacUser() {
        return rbacUser;
    }
}
