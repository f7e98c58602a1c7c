/*
 * Drives a cluster upgrade: pak initialization, EULA, node statuses, verification and versions.
 * The cluster's upgrade and the status of each node are kept in Cassandra (cluster_upgrade,
 * node_upgrade_statuses); the master is the first node of DistributedConfig.
 */
package com.vmware.loginsight.upgrade;

import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.cql.Row;
import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.version.VersionProvider;
import com.vmware.loginsight.cassandra.CassandraClient;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.config.ConfigurationException;
import com.vmware.loginsight.config.DistributedConfig;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.config.distributed.DaemonInfo;
import com.vmware.loginsight.config.distributed.DistributedConfigException;
import com.vmware.loginsight.database.dao.upgrade.UpgradeException;
import com.vmware.loginsight.database.dao.upgrade.UpgradeStatus;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.services.ServiceName;
import com.vmware.loginsight.web.thrift.ThriftStubsRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.Logger;

/**
 * Held as one eagerly created instance reached through getInstance; the upgrade state it reports
 * is read from Cassandra and DistributedConfig on each call that needs it, not cached here.
 */
public class UpgradeService {
    private static final Logger logger = CustomLogger.getLogger(UpgradeService.class);
    private static final UpgradeService instance = new UpgradeService();
    /** Key of the one row of cluster_upgrade. */
    private static final String CLUSTER = "cluster";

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

    /**
     * True when this node's daemon token equals the token of the first configured node; an empty
     * node list surfaces as ApiProvidersException from getMasterToken.
     */
    public boolean isMaster() throws DistributedConfigException, ApiProvidersException {
        return distributedConfig().getDaemonForCurrentHost().getToken().equals(getMasterToken());
    }

    /**
     * Reads the pak's EULA and version and records a Pending upgrade to that version, with every
     * node of the cluster Pending. Refused when the pak is not newer than this node (unless the
     * upgrade is forced) or when an accepted upgrade is under way.
     */
    public PakUpgrade.PakEula initializeUpgrade(PakUpgrade pakUpgrade)
            throws UpgradeException, CassandraException, ConfigurationException, ApiProvidersException {
        // The pak is read before anything is written, so a pak lacking a manifest, a version or
        // its EULA entry fails with UpgradeException and leaves the recorded upgrade untouched.
        PakUpgrade.PakEula eula = pakUpgrade.readEula();
        String running = getLocalVersion().getFullVersion();
        // Only the sign of compareVersions matters: a pak at 8.4.0 on a node running 8.4 compares
        // as 0 and is refused, while 8.10 over 8.9 compares positive and passes; forceUpgrade
        // skips the check, so an equal or older pak can be applied.
        if (!pakUpgrade.isForceUpgrade() && compareVersions(eula.getVersion(), running) <= 0) {
            throw new UpgradeException("The pak's version " + eula.getVersion() + " is not newer than the running version " + running + ".");
        }
        Row current = currentUpgrade();
        // Only a Pending upgrade whose EULA is accepted blocks; a Pending one not yet accepted, a
        // Cancelled one or one in any other status is overwritten by the insert below.
        if (current != null && isPending(current) && current.getBoolean("eula_accepted")) {
            throw new UpgradeException("The upgrade to " + current.getString("version") + " is under way.");
        }
        CqlSession session = CassandraClient.getSession();
        // Cassandra's INSERT overwrites the single row keyed by CLUSTER, resetting eula_accepted
        // to false, so beginUpgrade has to be called again for the new version.
        session.execute("INSERT INTO cluster_upgrade (id, status, version, eula_accepted) VALUES (?, ?, ?, false)",
                CLUSTER, UpgradeStatus.Pending.name(), eula.getVersion());
        // Node rows are stored per version, so statuses of an earlier version stay in the table
        // but getNodeUpgradeStatuses no longer sees them; each configured node starts with an
        // empty message.
        for (DaemonInfo node : distributedConfig().getDaemons()) {
            setNodeStatus(session, eula.getVersion(), node.getToken(), UpgradeStatus.Pending, "");
        }
        logger.info("Upgrade to {} initialized", eula.getVersion());
        return eula;
    }

    /** Records the EULA of the pending upgrade as accepted; the upgrade then is under way. */
    public void beginUpgrade(String message) throws ApiProvidersException, UpgradeException {
        // pendingUpgrade throws when there is no row or its status is not Pending, so a cancelled
        // upgrade cannot be begun.
        Row current = pendingUpgrade();
        if (current.getBoolean("eula_accepted")) {
            throw new UpgradeException("The upgrade to " + current.getString("version") + " has already begun.");
        }
        // Only the acceptance flag changes and the cluster status stays Pending; that pair is what
        // makes initializeUpgrade refuse any new pak from now on.
        session().execute("UPDATE cluster_upgrade SET eula_accepted = true WHERE id = ?", CLUSTER);
        logger.info("Upgrade to {} begun {}", current.getString("version"), message);
    }

    /** Cancels the pending upgrade, for the cluster and each of its nodes. */
    public void cancelUpgrade(String message)
            throws ConfigurationException, CassandraException, UpgradeException, ApiProvidersException {
        String version = pendingUpgrade().getString("version");
        CqlSession session = CassandraClient.getSession();
        // The cluster status is changed first, yet the loop still finds the nodes because
        // getNodeUpgradeStatuses rereads the row only for its version, which this update keeps.
        // Only nodes with a recorded status for that version are cancelled, each with the given
        // message. Getting the session directly means a Cassandra failure surfaces as
        // CassandraException.
        session.execute("UPDATE cluster_upgrade SET status = ? WHERE id = ?", UpgradeStatus.Cancelled.name(), CLUSTER);
        for (String node : getNodeUpgradeStatuses().keySet()) {
            setNodeStatus(session, version, node, UpgradeStatus.Cancelled, message);
        }
        logger.info("Upgrade to {} cancelled {}", version, message);
    }

    /** Succeeds when this node runs upgradeVersion. */
    public void verifyUpgrade(String upgradeVersion) throws ApiProvidersException, UpgradeException, DistributedConfigException {
        // Exact string match: 8.4 and 8.4.0 fail here although compareVersions treats them as
        // equal.
        String running = getLocalVersion().getFullVersion();
        if (!running.equals(upgradeVersion)) {
            throw new UpgradeException("This node runs version " + running + ", not " + upgradeVersion + ".");
        }
    }

    public void updateNodeStatus(String nodeToken, UpgradeStatus status, String message) throws ApiProvidersException, UpgradeException {
        // The status is written under the current upgrade's version whatever the cluster status
        // is, so a report after a cancel is still stored; the node token is written as given.
        Row current = currentUpgrade();
        if (current == null || status == null) {
            throw new UpgradeException(current == null ? "No upgrade is recorded." : "A status is required.");
        }
        setNodeStatus(session(), current.getString("version"), nodeToken, status, message);
    }

    /** The status of the cluster's upgrade; null when none was ever initialized. */
    public UpgradeStatus getClusterUpgradeStatus() throws ApiProvidersException {
        Row current = currentUpgrade();
        // valueOf throws IllegalArgumentException if the stored status names no UpgradeStatus
        // constant.
        return current == null ? null : UpgradeStatus.valueOf(current.getString("status"));
    }

    public UpgradeStatus getNodeStatus(String nodeToken) throws UpgradeException, ApiProvidersException {
        // A node missing from the map, because no upgrade is recorded or it has no row for the
        // current version, gives UpgradeException rather than null.
        UpgradeStatus status = getNodeUpgradeStatuses().get(nodeToken);
        if (status == null) {
            throw new UpgradeException("No upgrade status for node " + nodeToken + ".");
        }
        return status;
    }

    /** The status of each node in the cluster's upgrade, by node token. */
    public ConcurrentMap<String, UpgradeStatus> getNodeUpgradeStatuses() throws ApiProvidersException {
        // Empty, never null, when no upgrade row exists; rows of other versions are not included,
        // and an unknown stored status makes valueOf throw.
        ConcurrentMap<String, UpgradeStatus> statuses = new ConcurrentHashMap<>();
        Row current = currentUpgrade();
        if (current != null) {
            for (Row row : session().execute("SELECT node_token, status FROM node_upgrade_statuses WHERE version = ?", current.getString("version"))) {
                statuses.put(row.getString("node_token"), UpgradeStatus.valueOf(row.getString("status")));
            }
        }
        return statuses;
    }

    public String getMasterToken() throws ApiProvidersException {
        try {
            // The master is whichever node the configuration lists first; an empty list and a
            // missing configuration both end as an INTERNAL_ERROR ApiProvidersException.
            List<DaemonInfo> nodes = distributedConfig().getDaemons();
            if (nodes.isEmpty()) {
                throw new DistributedConfigException("No node is configured");
            }
            return nodes.get(0).getToken();
        } catch (DistributedConfigException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    /** The version this node runs (the build's version). */
    public Version getLocalVersion() throws DistributedConfigException, ApiProvidersException {
        // Taken from VersionProvider rather than Cassandra, so it reflects the build this process
        // runs.
        return new Version(VersionProvider.getInstance().getVersion().getVersion());
    }

    /** The version the cluster runs: its master's, which is this node's build. */
    public Version getVersion() throws DistributedConfigException, ApiProvidersException {
        return getLocalVersion();
    }

    /** The services this node has registered clients for. */
    public List<String> getLocalServices() {
        // Order follows the declaration order of ServiceName, and only services given an address
        // through ThriftStubsRegistry.register are listed.
        List<String> services = new ArrayList<>();
        for (ServiceName service : ServiceName.values()) {
            if (ThriftStubsRegistry.getAddress(service) != null) {
                services.add(service.name());
            }
        }
        return services;
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers. */
    static int compareVersions(String a, String b) {
        // Splitting on dots and hyphens turns 8.4.0-1234 into the four parts 8, 4, 0 and 1234.
        String[] as = a.split("[.-]");
        String[] bs = b.split("[.-]");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            // A part missing on one side counts as 0, so 8.4 and 8.4.0 compare equal.
            String x = i < as.length ? as[i] : "0";
            String y = i < bs.length ? bs[i] : "0";
            // Two numeric parts compare as numbers (10 > 9, so 1.10 is newer than 1.9); otherwise
            // as strings, so beta < rc and 10 < beta. A digit run beyond the range of long makes
            // parseLong throw NumberFormatException. Only the sign of the result is meaningful.
            int diff = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static boolean isPending(Row upgrade) {
        return UpgradeStatus.Pending.name().equals(upgrade.getString("status"));
    }

    private static Row pendingUpgrade() throws ApiProvidersException, UpgradeException {
        Row current = currentUpgrade();
        // Any status other than Pending, Cancelled included, counts as nothing pending.
        if (current == null || !isPending(current)) {
            throw new UpgradeException("No upgrade is pending.");
        }
        return current;
    }

    private static Row currentUpgrade() throws ApiProvidersException {
        // one() yields null when there is no CLUSTER row, which callers take as no upgrade ever
        // initialized.
        return session().execute("SELECT status, version, eula_accepted FROM cluster_upgrade WHERE id = ?", CLUSTER).one();
    }

    private static void setNodeStatus(CqlSession session, String version, String node, UpgradeStatus status, String message) {
        // Cassandra's INSERT writes over any row with the same primary key instead of failing, so
        // a node reporting again replaces its earlier status and message.
        session.execute("INSERT INTO node_upgrade_statuses (version, node_token, status, message) VALUES (?, ?, ?, ?)",
                version, node, status.name(), message);
    }

    /**
     * Used by the read paths and by beginUpgrade and updateNodeStatus so that a Cassandra failure
     * becomes an INTERNAL_ERROR API error.
     */
    private static CqlSession session() throws ApiProvidersException {
        try {
            return CassandraClient.getSession();
        } catch (CassandraException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    private static DistributedConfig distributedConfig() throws DistributedConfigException {
        try {
            // Fetched anew on each call; a missing configuration becomes
            // DistributedConfigException carrying the same message.
            return APIConfigManager.getInstance().getConfiguration(DistributedConfig.class);
        } catch (MissingConfigurationException e) {
            throw new DistributedConfigException(e.getMessage());
        }
    }
}
