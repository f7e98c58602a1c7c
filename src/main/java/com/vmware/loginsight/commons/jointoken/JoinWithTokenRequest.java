/*
 * Request of a node that joins the cluster with a join token.
 */
package com.vmware.loginsight.commons.jointoken;

import java.io.Serializable;

public class JoinWithTokenRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String token;
    /** Where the joining node's daemon runs. */
    private String host;
    private int port;

    public JoinWithTokenRequest() {
    }

    public JoinWithTokenRequest(String token, String host, int port) {
        this.token = token;
        this.host = host;
        this.port = port;
    }

    public String getToken() {
        return token;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
