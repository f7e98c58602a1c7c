/*
 * Answer to a node that joined the cluster with a join token.
 */
package com.vmware.loginsight.commons.jointoken;

import java.io.Serializable;

public class JoinWithTokenResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public JoinWithTokenResult() {
    }
}
