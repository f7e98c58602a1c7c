/*
 * Drives a cluster upgrade: pak initialization, EULA, node statuses, verification and versions.
 */
package com.vmware.loginsight.upgrade;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.config.ConfigurationException;
import com.vmware.loginsight.config.distributed.DistributedConfigException;
import com.vmware.loginsight.database.dao.upgrade.UpgradeException;
import com.vmware.loginsight.database.dao.upgrade.UpgradeStatus;

import java.util.List;
import java.util.concurrent.ConcurrentMap;

public class UpgradeService {
    private static final UpgradeService instance = new UpgradeService();

    public static UpgradeService getInstance() {
        return instance;
    }

    /**
     * A node's or the cluster's version.
     */
    public static class Version {
        private final String fullVersion;

        public Version(String fullVersion) {
            this.fullVersion = fullVersion;
        }

        public String getFullVersion() {
            return fullVersion;
        }
    }

    public boolean isMaster() throws DistributedConfigException, ApiProvidersException {
        throw notImplemented();
    }

    public PakUpgrade.PakEula initializeUpgrade(PakUpgrade pakUpgrade)
            throws UpgradeException, CassandraException, ConfigurationException, ApiProvidersException {
        throw notImplemented();
    }

    public void beginUpgrade(String message) throws ApiProvidersException {
        throw notImplemented();
    }

    public void cancelUpgrade(String message)
            throws ConfigurationException, CassandraException, UpgradeException, ApiProvidersException {
        throw notImplemented();
    }

    public void verifyUpgrade(String upgradeVersion) throws ApiProvidersException {
        throw notImplemented();
    }

    public void updateNodeStatus(String nodeToken, UpgradeStatus status, String message) throws ApiProvidersException {
        throw notImplemented();
    }

    public UpgradeStatus getClusterUpgradeStatus() throws ApiProvidersException {
        throw notImplemented();
    }

    public UpgradeStatus getNodeStatus(String nodeToken) throws UpgradeException, ApiProvidersException {
        throw notImplemented();
    }

    public ConcurrentMap<String, UpgradeStatus> getNodeUpgradeStatuses() throws ApiProvidersException {
        throw notImplemented();
    }

    public String getMasterToken() throws ApiProvidersException {
        throw notImplemented();
    }

    public Version getLocalVersion() throws DistributedConfigException, ApiProvidersException {
        throw notImplemented();
    }

    public Version getVersion() throws ApiProvidersException {
        throw notImplemented();
    }

    public List<String> getLocalServices() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
