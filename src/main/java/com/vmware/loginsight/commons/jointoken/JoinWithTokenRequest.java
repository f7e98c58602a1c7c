/*
 * Request of a node that joins the cluster with a join token.
 */
package com.vmware.loginsight.commons.jointoken;

import java.io.Serializable;

public class JoinWithTokenRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public JoinWithTokenRequest() {
    }
}
