/*
 * Hands out the project's loggers: log4j-api loggers, routed to Play's logging.
 */
package com.vmware.loginsight.lib;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CustomLogger {

    private CustomLogger() {
    }

    public static Logger getLogger(Class<?> cls) {
        return LogManager.getLogger(cls);
    }
}
