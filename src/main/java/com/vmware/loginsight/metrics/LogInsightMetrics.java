/*
 * The process's metrics registry: meters, histograms and counters updated by name. Each update
 * also hands the metric's values to the daemon, which reports them among this node's stats.
 */
package com.vmware.loginsight.metrics;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.loginsight.daemon.protocol.commands.DaemonCommands;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.services.ServiceName;
import com.vmware.loginsight.stats.StatId;
import com.vmware.loginsight.web.thrift.ThriftStubsRegistry;
import com.yammer.metrics.core.Counter;
import com.yammer.metrics.core.Histogram;
import com.yammer.metrics.core.Meter;
import com.yammer.metrics.core.MetricName;
import com.yammer.metrics.core.MetricsRegistry;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

/**
 * One shared instance is reached through getInstance, and every update goes to its single
 * registry.
 */
public class LogInsightMetrics {
    private static final Logger logger = CustomLogger.getLogger(LogInsightMetrics.class);
    private static final LogInsightMetrics instance = new LogInsightMetrics();
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * The registry's newMeter, newHistogram and newCounter return the metric already registered
     * under a name, so repeated updates with the same name add up in one metric.
     */
    private final MetricsRegistry registry = new MetricsRegistry();

    public static LogInsightMetrics getInstance() {
        return instance;
    }

    public void updateMeterMark(MetricName name, long value) {
        // Rates are counted in "events" per second.
        Meter meter = registry.newMeter(name, "events", TimeUnit.SECONDS);
        meter.mark(value);
        // Reports the running totals after each mark, e.g. marking 5 then 3 reports count 8.
        report(name, Map.of("count", meter.count(), "meanRate", meter.meanRate()));
    }

    public void updateHistogram(MetricName name, long value) {
        // true asks for a biased histogram, whose sample decays exponentially toward recent
        // values.
        Histogram histogram = registry.newHistogram(name, true);
        histogram.update(value);
        // Example: after updates of 4 and 10 it reports count 2, min 4, max 10 and mean 7.0.
        report(name, Map.of("count", histogram.count(), "min", histogram.min(), "max", histogram.max(), "mean", histogram.mean()));
    }

    public void updateCounterInc(MetricName name, long value) {
        Counter counter = registry.newCounter(name);
        counter.inc(value);
        report(name, Map.of("count", counter.count()));
    }

    public void updateCounterDec(MetricName name, long value) {
        Counter counter = registry.newCounter(name);
        // The counter is shared with updateCounterInc for the same name: inc 5 then dec 2 reports
        // count 3.
        counter.dec(value);
        report(name, Map.of("count", counter.count()));
    }

    /** Sends the metric's values to the daemon; the update stays in this registry when that fails. */
    private static void report(MetricName name, Map<String, Number> values) {
        try {
            // The stub is looked up again on every report.
            DaemonCommands.Iface stub = ThriftStubsRegistry.getClientStub(ServiceName.DAEMON_SERVICE, "reportStats");
            // The values go as one JSON string under a StatId built from the metric's group, type
            // and name; Map.of keeps no order, so the order of JSON keys can vary.
            stub.reportStats(Map.of(new StatId(name.getGroup(), name.getType(), name.getName()), mapper.writeValueAsString(values)));
        } catch (Exception e) {
            // Only the message is logged, without the stack trace, and nothing is rethrown, so the
            // update methods never fail because of reporting.
            logger.warn("Unable to report the metric {} to the daemon: {}", name, e.getMessage());
        }
    }
}
