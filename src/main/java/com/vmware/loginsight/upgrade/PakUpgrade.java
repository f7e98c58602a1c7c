/*
 * One upgrade pak: its file, its download, and its EULA and target version.
 */
package com.vmware.loginsight.upgrade;

import com.vmware.loginsight.config.DistributedConfig;
import com.vmware.loginsight.config.distributed.DistributedConfigException;
import com.vmware.loginsight.database.dao.upgrade.UpgradeException;

public class PakUpgrade {
    private final String pakFileName;
    private final boolean forceUpgrade;

    public PakUpgrade(String pakFileName, boolean forceUpgrade) {
        this.pakFileName = pakFileName;
        this.forceUpgrade = forceUpgrade;
    }

    /**
     * Downloads the pak from url into the pak file.
     */
    public void downloadPak(DistributedConfig distributedConfig, String url) throws UpgradeException, DistributedConfigException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * The EULA text of a pak and the version it upgrades to.
     */
    public static class PakEula {
        private final String eula;
        private final String version;

        public PakEula(String eula, String version) {
            this.eula = eula;
            this.version = version;
        }

        public String getEula() {
            return eula;
        }

        public String getVersion() {
            return version;
        }
    }
}
