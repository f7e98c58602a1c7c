/*
 * Wraps a logger so that messages sharing a key are logged at most once per time window.
 */
package com.vmware.loginsight.commons.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Logger;

public class LogWarningSuppressor {
    private final Logger logger;
    private final long windowMillis;
    private final Map<Integer, Long> lastLogged = new ConcurrentHashMap<>();

    public LogWarningSuppressor(Logger logger, long windowMillis) {
        this.logger = logger;
        this.windowMillis = windowMillis;
    }

    /** Logs the message at INFO unless a message with the same key was logged within the window. */
    public void info(int key, String message) {
        long now = System.currentTimeMillis();
        boolean[] due = {false};
        lastLogged.compute(key, (k, last) -> {
            if (last == null || now - last >= windowMillis) {
                due[0] = true;
                return now;
            }
            return last;
        });
        if (due[0]) {
            logger.info(message);
        }
    }
}
