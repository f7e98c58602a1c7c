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
    /** syslog, raw or cfapi (see EventForwarderProvider). */
    private String protocol;
    /** tcp (the default) or udp, for syslog. */
    private String transport;
    private Boolean sslEnabled;
    /** A regular expression that the text of a forwarded event contains a match of; none forwards all. */
    private String filter;
    /** Fields added to every forwarded event. */
    private Map<String, String> tags;
    /** The forwarder's event counters, shown with showDetails. */
    private Map<String, Long> status;

    @Override
    public int getValue() {
        return 1;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getTransport() {
        return transport;
    }

    public boolean isSslEnabled() {
        return Boolean.TRUE.equals(sslEnabled);
    }

    public String getFilter() {
        return filter;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public void setStatus(Map<String, Long> status) {
        this.status = status;
    }
}
