/*
 * A failed limit check: the limit's name, the value it would reach and its maximum.
 */
package com.vmware.loginsight.config;

public class LimitCheckResult {
    private final String limitName;
    private final int currentValue;
    private final int maximumLimitValue;

    public LimitCheckResult(String limitName, int currentValue, int maximumLimitValue) {
        this.limitName = limitName;
        this.currentValue = currentValue;
        this.maximumLimitValue = maximumLimitValue;
    }

    public String getLimitName() {
        return limitName;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public int getMaximumLimitValue() {
        return maximumLimitValue;
    }
}
