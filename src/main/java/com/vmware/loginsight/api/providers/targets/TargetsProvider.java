/*
 * Lists the hosts of the cluster's nodes, as named by DistributedConfig.
 */
package com.vmware.loginsight.api.providers.targets;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ApiProvidersHelper;
import com.vmware.loginsight.config.DistributedConfig;
import com.vmware.loginsight.config.distributed.DaemonInfo;
import com.vmware.loginsight.config.distributed.DistributedConfigException;

import java.util.List;
import java.util.stream.Collectors;

public class TargetsProvider {
    private static final TargetsProvider instance = new TargetsProvider();

    public static TargetsProvider getInstance() {
        return instance;
    }

    /**
     * Returns one host for each daemon entry, in the order getDaemons gives them; duplicate hosts
     * are kept. Errors from loading DistributedConfig through ApiProvidersHelper.loadConfig reach
     * the caller as the declared exceptions.
     */
    public List<String> getTargets() throws DistributedConfigException, ApiProvidersException {
        return ApiProvidersHelper.loadConfig(DistributedConfig.class).getDaemons().stream()
                .map(DaemonInfo::getHost).collect(Collectors.toList());
    }
}
