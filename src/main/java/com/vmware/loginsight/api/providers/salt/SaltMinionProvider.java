/*
 * Reads, sets and deletes the salt minion configuration: a file of the minion's configuration
 * folder ("master: host", "id: minion id"), after each change of which the minion is restarted
 * (folder and command: settings loginsight.salt.*, see APIServiceController).
 */
package com.vmware.loginsight.api.providers.salt;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.agents.BadRequestException;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.config.MissingConfigurationException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;

public class SaltMinionProvider {
    private static final SaltMinionProvider INSTANCE = new SaltMinionProvider();
    private static final String CONFIG_FILE_NAME = "loginsight.conf";
    /** A host name, address or minion id: nothing that would change the file's structure. */
    private static final Pattern VALUE = Pattern.compile("[A-Za-z0-9._:\\[\\]-]+");

    private Path configFile = Paths.get("run/salt/minion.d", CONFIG_FILE_NAME);
    private String restartCommand = "systemctl restart salt-minion";

    public static SaltMinionProvider getInstance() {
        return INSTANCE;
    }

    /** Points the provider at the minion's configuration folder and its restart command (a shell command). */
    public synchronized void setSettings(String configDir, String restartCommand) {
        this.configFile = Paths.get(configDir, CONFIG_FILE_NAME);
        this.restartCommand = restartCommand;
    }

    /** {master, minionId} as the file holds them; empty when the minion is not configured. */
    public synchronized JsonNode getSaltConfig() throws MissingConfigurationException {
        ObjectNode config = JsonNodeFactory.instance.objectNode();
        try {
            if (Files.exists(configFile)) {
                for (String line : Files.readAllLines(configFile, StandardCharsets.UTF_8)) {
                    int colon = line.indexOf(": ");
                    if (colon > 0) {
                        String key = line.substring(0, colon);
                        config.put("id".equals(key) ? "minionId" : key, line.substring(colon + 2));
                    }
                }
            }
        } catch (IOException e) {
            throw new MissingConfigurationException("Unable to read " + configFile + ": " + e.getMessage(), e);
        }
        return config;
    }

    /** Writes the file, restarts the minion and answers the configuration read back. */
    public synchronized JsonNode configure(SaltMinionConfigRequest request)
            throws ApiProvidersException, MissingConfigurationException, BadRequestException {
        check("master", request.getMaster());
        String content = "master: " + request.getMaster() + "\n";
        if (request.getMinionId() != null) {
            check("minionId", request.getMinionId());
            content += "id: " + request.getMinionId() + "\n";
        }
        try {
            Files.createDirectories(configFile.toAbsolutePath().getParent());
            Files.write(configFile, content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                    "Unable to write " + configFile + ": " + e.getMessage());
        }
        restart();
        return getSaltConfig();
    }

    /** Deletes the file and restarts the minion; 404 when the minion is not configured. */
    public synchronized JsonNode deleteSaltConfig() throws ApiProvidersException, MissingConfigurationException {
        try {
            if (!Files.deleteIfExists(configFile)) {
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND,
                        "The salt minion is not configured.");
            }
        } catch (IOException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                    "Unable to delete " + configFile + ": " + e.getMessage());
        }
        restart();
        return JsonNodeFactory.instance.objectNode().put("success", true);
    }

    private static void check(String field, String value) throws BadRequestException {
        if (value == null || !VALUE.matcher(value).matches()) {
            throw new BadRequestException(field + (value == null ? " is required." : " is not a host name or id: " + value));
        }
    }

    private void restart() throws ApiProvidersException {
        try {
            Process process = new ProcessBuilder("sh", "-c", restartCommand).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (process.waitFor() != 0) {
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                        "Unable to restart the salt minion: " + output);
            }
        } catch (IOException | InterruptedException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                    "Unable to restart the salt minion: " + e.getMessage());
        }
    }
}
