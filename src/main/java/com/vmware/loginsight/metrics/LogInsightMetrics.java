/*
 * The process's metrics registry: meters, histograms and counters updated by name.
 */
package com.vmware.loginsight.metrics;

import com.yammer.metrics.core.MetricName;

public class LogInsightMetrics {
    private static final LogInsightMetrics instance = new LogInsightMetrics();

    public static LogInsightMetrics getInstance() {
        return instance;
    }

    public void updateMeterMark(MetricName name, long value) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public void updateHistogram(MetricName name, long value) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public void updateCounterInc(MetricName name, long value) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public void updateCounterDec(MetricName name, long value) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
