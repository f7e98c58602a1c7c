/*
 * Raised when the cluster layout (DistributedConfig) does not name the node asked for.
 */
package com.vmware.loginsight.config.distributed;

import com.vmware.loginsight.config.ConfigurationException;

public class DistributedConfigException extends ConfigurationException {

    public DistributedConfigException(String message) {
        super(message);
    }
}
