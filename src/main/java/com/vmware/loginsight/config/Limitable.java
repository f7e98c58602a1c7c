/*
 * Something counted against a limit: a settings section (what it holds now) or a request (what
 * it adds).
 */
package com.vmware.loginsight.config;

public interface Limitable {

    /**
     * The count this object contributes to its limit.
     */
    int getValue();

    /**
     * Checks whether adding value to this object's own count stays within the maximum that
     * limits gives for limit.
     *
     * @return null when within the limit, otherwise the failed check
     */
    default LimitCheckResult checkLimit(LimitsConfig limits, Limit limit, int value) {
        int total = getValue() + value;
        int maximum = limits.getMaximum(limit);
        return total > maximum ? new LimitCheckResult(limit.name(), total, maximum) : null;
    }
}
