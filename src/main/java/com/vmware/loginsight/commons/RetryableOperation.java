/*
 * An operation run again, after a delay, when it fails, up to a number of attempts.
 */
package com.vmware.loginsight.commons;

import com.vmware.loginsight.lib.CustomLogger;

import org.apache.logging.log4j.Logger;

public abstract class RetryableOperation<T> {
    private static final Logger logger = CustomLogger.getLogger(RetryableOperation.class);

    /** Thrown by handleException to ask run() for another attempt. */
    private static final class Retry extends Exception {
        Retry() {
            super(null, null, false, false);
        }
    }

    private final String name;
    private final int retryCount;
    private final long retryDelayMillis;
    private int attempt;

    /**
     * @param retryCount       attempts after the first one
     * @param retryDelayMillis wait before each new attempt
     */
    public RetryableOperation(String name, int retryCount, long retryDelayMillis) {
        this.name = name;
        this.retryCount = retryCount;
        this.retryDelayMillis = retryDelayMillis;
    }

    protected abstract T call() throws Exception;

    /**
     * Called when an attempt fails. This base version waits and asks for another attempt while
     * attempts remain, and returns when none remain. An override decides for itself: throwing an
     * exception ends the operation with it; returning normally ends it with the failure.
     */
    protected void handleException(Exception exception) throws Exception {
        if (attempt > retryCount) {
            return;
        }
        logger.warn("Attempt {} of '{}' failed, retrying in {} ms: {}", attempt, name, retryDelayMillis,
                exception.toString());
        Thread.sleep(retryDelayMillis);
        throw new Retry();
    }

    /** Runs the operation, returning its first successful result. */
    public T run() throws Exception {
        for (attempt = 1; ; attempt++) {
            try {
                return call();
            } catch (Exception e) {
                try {
                    handleException(e);
                } catch (Retry retry) {
                    continue;
                }
                throw e;
            }
        }
    }
}
