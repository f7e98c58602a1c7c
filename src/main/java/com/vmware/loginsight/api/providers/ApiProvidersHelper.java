/*
 * Helpers shared by API providers and actions.
 */
package com.vmware.loginsight.api.providers;

import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.config.IConfigSectionHandler;
import com.vmware.loginsight.config.MissingConfigurationException;

public class ApiProvidersHelper {

    /**
     * The current configuration section of the given class; a missing section is an INTERNAL_ERROR.
     */
    public static <T extends IConfigSectionHandler> T loadConfig(Class<T> sectionClass) throws ApiProvidersException {
        try {
            return APIConfigManager.getInstance().getConfiguration(sectionClass);
        } catch (MissingConfigurationException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
    }
}
