/*
 * Settings section holding the maximum value of every Limit.
 */
package com.vmware.loginsight.config;

/**
 * Maps each Limit to its maximum through the same switch in both accessors, so a new Limit
 * constant needs a case in each or it throws IllegalArgumentException.
 */
public class LimitsConfig implements IConfigSectionHandler {
    /**
     * Default used when the section gives no value.
     */
    private int maxLogForwarderCount = 10;

    public int getMaximum(Limit limit) {
        switch (limit) {
            case MAX_LOG_FORWARDER_COUNT_LIMIT:
                return maxLogForwarderCount;
            default:
                throw new IllegalArgumentException("Unknown limit " + limit);
        }
    }

    public void setMaximum(Limit limit, int maximum) {
        switch (limit) {
            case MAX_LOG_FORWARDER_COUNT_LIMIT:
                maxLogForwarderCount = maximum;
                break;
            default:
                throw new IllegalArgumentException("Unknown limit " + limit);
        }
    }
}
