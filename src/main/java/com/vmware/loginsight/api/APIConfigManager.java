/*
 * Holds the configuration sections read from the configuration file, and re-reads the file when
 * it changes.
 */
package com.vmware.loginsight.api;

import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.config.AuthenticationConfig;
import com.vmware.loginsight.config.ConfigWriter;
import com.vmware.loginsight.config.ConfigurationException;
import com.vmware.loginsight.config.IConfigSectionHandler;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.config.SecurityConfig;
import com.vmware.loginsight.config.VropsConfig;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Sections are kept as their JSON content (see ConfigWriter) and a fresh section object is made
 * on each read, so callers may change what they get. A section missing from the file has the
 * defaults of its class's fields.
 */
public class APIConfigManager {
    private static final APIConfigManager instance = new APIConfigManager();

    private Path file;
    /** Modification time and size of the file when last read. */
    private String fileStamp;
    /** Section name to JSON content, as read from the file. */
    private Map<String, String> fileSections = new HashMap<>();
    /** Sections applied in-process (not persisted); they take precedence over the file. */
    private final Map<String, String> localSections = new HashMap<>();

    public static APIConfigManager getInstance() {
        return instance;
    }

    /**
     * Points the manager at the configuration file and forgets every section held so far.
     */
    public synchronized void load(String configFile) throws ConfigurationException {
        file = Paths.get(configFile);
        fileStamp = null;
        fileSections = new HashMap<>();
        localSections.clear();
        refresh();
    }

    /**
     * The current section of the given class.
     */
    public synchronized <T extends IConfigSectionHandler> T getConfiguration(Class<T> sectionClass)
            throws MissingConfigurationException {
        try {
            refresh();
            T section = sectionClass.getDeclaredConstructor().newInstance();
            String json = localSections.getOrDefault(section.getSectionName(), fileSections.get(section.getSectionName()));
            return json == null ? section : ConfigWriter.SECTION_MAPPER.readerForUpdating(section).readValue(json);
        } catch (Exception e) {
            throw new MissingConfigurationException("Unable to read the configuration section " + sectionClass.getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Replaces the current sections of the same classes by the given ones; persist also writes
     * them to the configuration file.
     */
    public synchronized void reconfigure(List<IConfigSectionHandler> sections, boolean persist) throws ConfigurationException {
        if (persist) {
            try (Reader base = file != null && Files.exists(file) ? Files.newBufferedReader(file) : null) {
                String xml = ConfigWriter.generateConfigXml(sections, base, true);
                Files.createDirectories(file.toAbsolutePath().getParent());
                Path tmp = Files.createTempFile(file.toAbsolutePath().getParent(), "config", ".tmp");
                Files.write(tmp, xml.getBytes(StandardCharsets.UTF_8));
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (ConfigurationException e) {
                throw e;
            } catch (Exception e) {
                throw new ConfigurationException("Unable to write the configuration file " + file + ": " + e.getMessage(), e);
            }
            sections.forEach(section -> localSections.remove(section.getSectionName()));
            refresh();
            return;
        }
        try {
            for (IConfigSectionHandler section : sections) {
                localSections.put(section.getSectionName(), ConfigWriter.SECTION_MAPPER.writeValueAsString(section));
            }
        } catch (Exception e) {
            throw new ConfigurationException("Unable to apply the configuration: " + e.getMessage(), e);
        }
    }

    public ApiServerConfig getApiConfig() throws MissingConfigurationException {
        return getConfiguration(ApiServerConfig.class);
    }

    public AuthenticationConfig getAuthenticationConfig() throws MissingConfigurationException {
        return getConfiguration(AuthenticationConfig.class);
    }

    public SecurityConfig getSecurityConfig() throws MissingConfigurationException {
        return getConfiguration(SecurityConfig.class);
    }

    public VropsConfig getVRopsConfig() throws MissingConfigurationException {
        return getConfiguration(VropsConfig.class);
    }

    /** Re-reads the file when its modification time or size changed; no file means no sections. */
    private void refresh() throws MissingConfigurationException {
        if (file == null) {
            return;
        }
        try {
            String stamp = Files.exists(file) ? Files.getLastModifiedTime(file) + "/" + Files.size(file) : "";
            if (stamp.equals(fileStamp)) {
                return;
            }
            Map<String, String> sections = new HashMap<>();
            if (!stamp.isEmpty()) {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
                for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        sections.put(child.getNodeName(), child.getTextContent());
                    }
                }
            }
            fileSections = sections;
            fileStamp = stamp;
        } catch (Exception e) {
            throw new MissingConfigurationException("Unable to read the configuration file " + file + ": " + e.getMessage(), e);
        }
    }
}
