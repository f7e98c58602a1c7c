/*
 * A section of the configuration XML: a class whose fields are the section's settings, their
 * initial values being the defaults (see ConfigWriter and api.APIConfigManager).
 */
package com.vmware.loginsight.config;

public interface IConfigSectionHandler {

    /**
     * The section's element name in the configuration XML.
     */
    default String getSectionName() {
        return getClass().getSimpleName();
    }
}
