/*
 * Writes configuration sections as one XML document (the blob the daemon merges into its file).
 */
package com.vmware.loginsight.config;

import java.io.Reader;
import java.util.List;

public class ConfigWriter {

    /**
     * The XML for the given sections, merged over the document read from base when base is not
     * null; indent asks for an indented document.
     */
    public static String generateConfigXml(List<IConfigSectionHandler> sections, Reader base, boolean indent)
            throws ConfigurationException {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
