/*
 * Holds the cluster upgrade status returned to API callers: an outer object wrapping one component
 * with cluster-wide fields and a list of per-node entries. The component's time setters keep a
 * formatted string beside each raw timestamp, and the node entry formats its timestamp once in its
 * constructor. All state sits in plain fields filled by whoever builds the response.
 */
package controllers;

import com.vmware.loginsight.commons.DateTimeUtils;
import com.vmware.loginsight.database.dao.upgrade.UpgradeStatus;

import java.util.ArrayList;
import java.util.List;

public class ClusterUpgradeStatusResponse {
    /**
     * Null until setStatus is called; constructing the outer object does not create a component.
     */
    private ClusterUpgradeStatusResponseComponent status;

    public ClusterUpgradeStatusResponseComponent getStatus() {
        return status;
    }

    public void setStatus(ClusterUpgradeStatusResponseComponent status) {
        this.status = status;
    }

    /**
     * Protected static, so it can be built without an outer instance, from this package or from
     * subclasses.
     */
    protected static class ClusterUpgradeStatusResponseComponent {
        private List<NodeUpgradeStatusResponseComponent> nodeStatuses;
        private String version;
        private String masterToken;
        private UpgradeStatus clusterStatus;
        private boolean eulaAccepted;
        private String pakFileName;
        private String pakFileUrl;
        private long started;
        private long finished;
        private String startedString;
        private String finishedString;

        /**
         * Defaults are empty strings, zero times and an empty list, so a new component has no null
         * fields except clusterStatus, which stays null until set.
         */
        public ClusterUpgradeStatusResponseComponent() {
            this.version = "";
            this.masterToken = "";
            this.clusterStatus = null;
            this.eulaAccepted = false;
            this.pakFileName = "";
            this.pakFileUrl = "";
            this.started = 0;
            this.finished = 0;
            this.startedString = "";
            this.finishedString = "";
            this.nodeStatuses = new ArrayList<>();
        }

        /**
         * Returns the stored list itself, so callers can append node entries to it directly.
         */
        public List<NodeUpgradeStatusResponseComponent> getNodeStatuses() {
            return nodeStatuses;
        }

        public void setNodeStatuses(List<NodeUpgradeStatusResponseComponent> nodeStatuses) {
            this.nodeStatuses = nodeStatuses;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getMasterToken() {
            return masterToken;
        }

        public void setMasterToken(String masterToken) {
            this.masterToken = masterToken;
        }

        public UpgradeStatus getClusterStatus() {
            return clusterStatus;
        }

        public void setClusterStatus(UpgradeStatus clusterStatus) {
            this.clusterStatus = clusterStatus;
        }

        public boolean isEulaAccepted() {
            return eulaAccepted;
        }

        public void setEulaAccepted(boolean eulaAccepted) {
            this.eulaAccepted = eulaAccepted;
        }

        public String getPakFileName() {
            return pakFileName;
        }

        public void setPakFileName(String pakFileName) {
            this.pakFileName = pakFileName;
        }

        public String getPakFileUrl() {
            return pakFileUrl;
        }

        public void setPakFileUrl(String pakFileUrl) {
            this.pakFileUrl = pakFileUrl;
        }

        public long getStarted() {
            return started;
        }

        /**
         * Sets both the raw value and its formatted text; startedString changes only here, so it
         * stays empty while started is still the constructor's 0, but setStarted(0) replaces it
         * with whatever convertLongToFormattedDate gives for 0.
         */
        public void setStarted(long started) {
            this.started = started;
            this.startedString = DateTimeUtils.convertLongToFormattedDate(started);
        }

        public long getFinished() {
            return finished;
        }

        /**
         * Same pairing as setStarted: finishedString is refreshed only through this setter.
         */
        public void setFinished(long finished) {
            this.finished = finished;
            this.finishedString = DateTimeUtils.convertLongToFormattedDate(finished);
        }

        public String getStartedString() {
            return startedString;
        }

        public String getFinishedString() {
            return finishedString;
        }
    }

    /**
     * Per-node entry with no setters or getters: token, status and timestamp are fixed at
     * construction, and timestampString is derived there once from the timestamp.
     */
    protected static class NodeUpgradeStatusResponseComponent {
        private String token;
        private UpgradeStatus status;
        private long timestamp;
        private String timestampString;

        public NodeUpgradeStatusResponseComponent(String token, UpgradeStatus status, long timestamp) {
            this.token = token;
            this.status = status;
            this.timestamp = timestamp;
            this.timestampString = DateTimeUtils.convertLongToFormattedDate(timestamp);
        }
    }
}
