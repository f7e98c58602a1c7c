/*
 * Start of the API server: loads the configuration, connects to the database and registers the
 * daemon client before the first request.
 */
package com.vmware.loginsight.daemon.shared;

import com.vmware.loginsight.config.ApiServerConfig;

public class APIServiceController {
    private static final APIServiceController instance = new APIServiceController();

    private volatile ApiServerConfig serverConfig;

    public static APIServiceController getServiceInstance() {
        return instance;
    }

    /**
     * The server section once the configuration is loaded; null before.
     */
    public ApiServerConfig getServerConfig() {
        return serverConfig;
    }
}
