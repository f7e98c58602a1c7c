/*
 * Result of a configuration change: info and warning texts, empty when there is nothing to say.
 */
package com.vmware.loginsight.api.providers.limits;

public class LimitsConfigResponse {
    private final String info;
    private final String warning;

    public LimitsConfigResponse(String info, String warning) {
        this.info = info;
        this.warning = warning;
    }

    public String getInfo() {
        return info;
    }

    public String getWarning() {
        return warning;
    }
}
