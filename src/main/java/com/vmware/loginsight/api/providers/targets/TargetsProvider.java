/*
 * Lists the hosts of the cluster's nodes, as named by DistributedConfig.
 */
package com.vmware.loginsight.api.providers.targets;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.config.distributed.DistributedConfigException;

import java.util.List;

public class TargetsProvider {
    private static final TargetsProvider instance = new TargetsProvider();

    public static TargetsProvider getInstance() {
        return instance;
    }

    public List<String> getTargets() throws DistributedConfigException, ApiProvidersException {
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
