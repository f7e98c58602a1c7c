/*
 * Base of the errors raised while reading, writing or applying the configuration.
 */
package com.vmware.loginsight.config;

public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
