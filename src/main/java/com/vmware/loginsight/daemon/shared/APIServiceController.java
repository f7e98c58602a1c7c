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
import com.vmware.loginsight.commons.environment.FileManager;
import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.config.ConfigurationException;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.services.ServiceName;
import com.vmware.loginsight.web.thrift.ThriftStubsRegistry;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.logging.log4j.Logger;

import play.inject.ApplicationLifecycle;

/**
 * Brings up the API server's shared services once at application start: it loads the configuration
 * file, sets CORS origins, trust store and Salt settings, starts the Cassandra client and alerts
 * scheduler, registers the daemon address, configures support bundles, log export and the
 * installation directory, then optionally serves HTTPS. Every value comes from the Typesafe
 * Config, and started services are stopped through lifecycle stop hooks.
 */
@Singleton
public class APIServiceController {
    private static final Logger logger = CustomLogger.getLogger(APIServiceController.class);
    /**
     * Volatile so another thread reading it sees the fully built object; it is set as the
     * constructor's last step, so it stays null if any earlier step throws.
     */
    private static volatile APIServiceController instance;

    @Inject
    public APIServiceController(Config config, ApplicationLifecycle lifecycle) throws ConfigurationException {
        // Loaded first because startHttps and getServerConfig read the server section from the
        // manager this fills.
        APIConfigManager.getInstance().load(config.getString("loginsight.config.file"));
        CorsValidator.setOrigins(config.getStringList("loginsight.cors.origins"));
        CertificateProvider.getInstance().setTrustStore(config.getString("loginsight.truststore.file"),
                config.getString("loginsight.truststore.password"));
        SaltMinionProvider.getInstance().setSettings(config.getString("loginsight.salt.config-dir"),
                config.getString("loginsight.salt.restart-command"));
        CassandraClient.start(config);
        AlertsProvider.getInstance().startScheduler(config.getDuration("loginsight.alerts.scheduler-period"));
        // Registered after both services started; the hook stops the scheduler before the
        // Cassandra client, the reverse of their start order.
        lifecycle.addStopHook(() -> {
            AlertsProvider.getInstance().stopScheduler();
            CassandraClient.stop();
            return CompletableFuture.completedFuture(null);
        });
        // DistributedConfig.getDaemonForCurrentHost compares node ports with the address
        // registered here.
        ThriftStubsRegistry.register(ServiceName.DAEMON_SERVICE, config.getString("loginsight.daemon.host"),
                config.getInt("loginsight.daemon.port"));
        SupportBundleProvider.getInstance().configure(config);
        LogExportProvider.getInstance().setExportDir(config.getString("loginsight.export.dir"));
        FileManager.setInstallationDir(config.getString("loginsight.installation.dir"));
        if (config.getBoolean("loginsight.https.enabled")) {
            startHttps(config, lifecycle);
        }
        instance = this;
    }

    /** Serves HTTPS on the secure port of ApiServerConfig; the server runs on without it when that fails. */
    private void startHttps(Config config, ApplicationLifecycle lifecycle) {
        // A keystore that cannot be made or read, a port already in use or a non-numeric
        // play.server.http.port is only logged, so the API stays on plain HTTP.
        try {
            HttpsFront front = HttpsFront.start(config.getString("loginsight.https.keystore"), config.getString("loginsight.https.password"),
                    APIConfigManager.getInstance().getApiConfig().getServerSecurePort(), Integer.parseInt(config.getString("play.server.http.port")));
            // Added only once the front is running, so stopping the application closes its
            // listening socket.
            lifecycle.addStopHook(() -> {
                front.stop();
                return CompletableFuture.completedFuture(null);
            });
        } catch (Exception e) {
            logger.warn("HTTPS is not served: {}", e.toString());
        }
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
            // Unlike the constructor, a missing configuration here yields null instead of an
            // exception, so callers must check the result.
            return null;
        }
    }
}
