/*
 * Raised when a configuration section that is needed is absent or cannot be read.
 */
package com.vmware.loginsight.config;

public class MissingConfigurationException extends ConfigurationException {

    public MissingConfigurationException(String message) {
        super(message);
    }

    public MissingConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
