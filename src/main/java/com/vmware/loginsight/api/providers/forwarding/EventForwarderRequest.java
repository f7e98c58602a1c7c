/*
 * One event forwarder: where events go, how, and which of them; adds one to the forwarder count.
 */
package com.vmware.loginsight.api.providers.forwarding;

import com.vmware.loginsight.config.Limitable;

import java.util.Map;

public class EventForwarderRequest implements Limitable {
    private String id;
    private String name;
    private String host;
    private Integer port;
    private String protocol;
    private Boolean sslEnabled;
    private String filter;
    private Map<String, String> tags;

    @Override
    public int getValue() {
        return 1;
    }
}
