/*
 * One upgrade pak: its file, its download, and its EULA and target version. A pak is a tar
 * archive holding manifest.json, {"version": ..., "eula": <name of the entry with the EULA text>}.
 */
package com.vmware.loginsight.upgrade;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.loginsight.config.DistributedConfig;
import com.vmware.loginsight.config.distributed.DistributedConfigException;
import com.vmware.loginsight.database.dao.upgrade.UpgradeException;
import com.vmware.loginsight.lib.CustomLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.logging.log4j.Logger;

public class PakUpgrade {
    private static final Logger logger = CustomLogger.getLogger(PakUpgrade.class);
    /** Folder of the pak files: UpgradeController moves uploads there and names paks within it. */
    private static final Path PAK_DIR = Paths.get("/tmp");
    private static final String MANIFEST = "manifest.json";

    private final String pakFileName;
    private final boolean forceUpgrade;

    public PakUpgrade(String pakFileName, boolean forceUpgrade) {
        this.pakFileName = pakFileName;
        this.forceUpgrade = forceUpgrade;
    }

    /** Whether the pak may be applied even when it is not newer than the running version. */
    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    /**
     * Downloads the pak from url into the pak file; only a node of the cluster downloads.
     */
    public void downloadPak(DistributedConfig distributedConfig, String url) throws UpgradeException, DistributedConfigException {
        String node = distributedConfig.getDaemonForCurrentHost().getToken();
        Path pakFile = PAK_DIR.resolve(pakFileName);
        try {
            Path part = Files.createTempFile(PAK_DIR, pakFileName, ".part");
            HttpResponse<Path> response = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
                    .send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofFile(part));
            if (response.statusCode() != 200) {
                Files.deleteIfExists(part);
                throw new UpgradeException("Download of " + url + " answered HTTP " + response.statusCode() + ".");
            }
            Files.move(part, pakFile, StandardCopyOption.REPLACE_EXISTING);
            logger.info("Node {} downloaded {} to {}", node, url, pakFile);
        } catch (IOException | IllegalArgumentException e) {
            throw new UpgradeException("Cannot download the pak from " + url + ": " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new UpgradeException("Download of " + url + " was interrupted.", e);
        }
    }

    /**
     * The EULA text and the version named by the pak's manifest.
     */
    public PakEula readEula() throws UpgradeException {
        try {
            JsonNode manifest = new ObjectMapper().readTree(readEntry(MANIFEST));
            String version = manifest.path("version").asText("");
            String eulaEntry = manifest.path("eula").asText("");
            if (version.isEmpty() || eulaEntry.isEmpty()) {
                throw new UpgradeException("The pak's manifest names no version or no EULA.");
            }
            return new PakEula(new String(readEntry(eulaEntry), StandardCharsets.UTF_8), version);
        } catch (IOException e) {
            throw new UpgradeException("Cannot read the pak " + pakFileName + ": " + e.getMessage(), e);
        }
    }

    private byte[] readEntry(String name) throws IOException, UpgradeException {
        try (InputStream file = Files.newInputStream(PAK_DIR.resolve(pakFileName));
             TarArchiveInputStream tar = new TarArchiveInputStream(file)) {
            for (TarArchiveEntry entry = tar.getNextTarEntry(); entry != null; entry = tar.getNextTarEntry()) {
                if (entry.isFile() && Paths.get(entry.getName()).normalize().toString().equals(name)) {
                    return tar.readAllBytes();
                }
            }
        }
        throw new UpgradeException("The pak " + pakFileName + " holds no " + name + ".");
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
