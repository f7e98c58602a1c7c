/*
 * Start of the API server: loads the configuration, connects to the database and registers the
 * daemon client before the first request (a Guice eager singleton, see APIServiceModule).
 */
package com.vmware.loginsight.daemon.shared;

import com.typesafe.config.Config;
import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.CorsValidator;
import com.vmware.loginsight.api.providers.certificate.CertificateProvider;
import com.vmware.loginsight.api.providers.salt.SaltMinionProvider;
import com.vmware.loginsight.api.providers.support.SupportBundleProvider;
import com.vmware.loginsight.api.v2.providers.alerts.AlertsProvider;
import com.vmware.loginsight.api.providers.logExport.LogExportProvider;
import com.vmware.loginsight.cassandra.CassandraClient;
import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.config.ConfigurationException;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.services.ServiceName;
import com.vmware.loginsight.web.thrift.ThriftStubsRegistry;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Singleton;

import play.inject.ApplicationLifecycle;

@Singleton
public class APIServiceController {
    private static volatile APIServiceController instance;

    @Inject
    public APIServiceController(Config config, ApplicationLifecycle lifecycle) throws ConfigurationException {
        APIConfigManager.getInstance().load(config.getString("loginsight.config.file"));
        CorsValidator.setOrigins(config.getStringList("loginsight.cors.origins"));
        CertificateProvider.getInstance().setTrustStore(config.getString("loginsight.truststore.file"),
                config.getString("loginsight.truststore.password"));
        SaltMinionProvider.getInstance().setSettings(config.getString("loginsight.salt.config-dir"),
                config.getString("loginsight.salt.restart-command"));
        CassandraClient.start(config);
        AlertsProvider.getInstance().startScheduler(config.getDuration("loginsight.alerts.scheduler-period"));
        lifecycle.addStopHook(() -> {
            AlertsProvider.getInstance().stopScheduler();
            CassandraClient.stop();
            return CompletableFuture.completedFuture(null);
        });
        ThriftStubsRegistry.register(ServiceName.DAEMON_SERVICE, config.getString("loginsight.daemon.host"),
                config.getInt("loginsight.daemon.port"));
        SupportBundleProvider.getInstance().configure(config);
        LogExportProvider.getInstance().setExportDir(config.getString("loginsight.export.dir"));
        instance = this;
    }

    /**
     * The instance made by the running application's start; null before it.
     */
    public static APIServiceController getServiceInstance() {
        return instance;
    }

    /**
     * The current server section; null when the configuration cannot be read.
     */
    public ApiServerConfig getServerConfig() {
        try {
            return APIConfigManager.getInstance().getApiConfig();
        } catch (MissingConfigurationException e) {
            return null;
        }
    }
}
