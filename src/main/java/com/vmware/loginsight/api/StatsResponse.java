/*
 * One cluster stat: its group, type and name, its serialized value per node, and the event
 * forwarder status decoded from those values.
 */
package com.vmware.loginsight.api;

import java.util.Map;

public class StatsResponse {
    public String group;
    public String type;
    public String name;
    public Map<String, String> data;
    public Map<String, Map<String, Long>> forwarderStatus;
}
