/*
 * Support bundle manifests: the ids of what the bundles of this node collect, each naming a file
 * or folder taken from the settings (the configuration file, the logs folder).
 */
package com.vmware.loginsight.api.providers.support;

import com.typesafe.config.Config;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SupportBundleProvider {
    private static final SupportBundleProvider instance = new SupportBundleProvider();
    /** The manifest whose file is the configuration, collected with its secrets masked. */
    public static final String CONFIG_MANIFEST = "config";

    /** Manifest id to the file or folder it collects, in the order a bundle holds them. */
    private volatile Map<String, Path> manifests = Map.of();

    public static SupportBundleProvider getInstance() {
        return instance;
    }

    /** Takes the manifests' files from the loginsight settings (config.file, support.logs-dir). */
    public void configure(Config settings) {
        Map<String, Path> sources = new LinkedHashMap<>();
        sources.put(CONFIG_MANIFEST, Paths.get(settings.getString("loginsight.config.file")));
        sources.put("logs", Paths.get(settings.getString("loginsight.support.logs-dir")));
        manifests = sources;
    }

    public List<String> getVMSupportManifests() {
        return new ArrayList<>(manifests.keySet());
    }

    /** The file or folder the manifest collects. */
    Path getManifestPath(String manifest) {
        return manifests.get(manifest);
    }
}
