/*
 * Locates files in the installation folder, given by the setting loginsight.installation.dir.
 */
package com.vmware.loginsight.commons.environment;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.File;

public class FileManager {
    private static final String INSTALLATION_DIR_KEY = "loginsight.installation.dir";
    private static final String DEFAULT_INSTALLATION_DIR = "/usr/lib/loginsight";
    /** The setting as the running application has it, handed on at start. */
    private static volatile String installationDir;

    public static void setInstallationDir(String dir) {
        installationDir = dir;
    }

    /**
     * Absolute path of name inside the installation folder. "Unsafe": the file is neither checked
     * to exist nor checked to stay inside the folder.
     */
    public static String getUnsafeLocationInApplication(String name) {
        return new File(getInstallationDir(), name).getAbsolutePath();
    }

    private static String getInstallationDir() {
        if (installationDir != null) {
            return installationDir;
        }
        Config config = ConfigFactory.load();
        return config.hasPath(INSTALLATION_DIR_KEY) ? config.getString(INSTALLATION_DIR_KEY) : DEFAULT_INSTALLATION_DIR;
    }
}
