/*
 * Body of an alert creation, update or test send. An update changes only the fields it gives.
 */
package com.vmware.loginsight.api.v2.providers.alerts;

import java.util.List;
import java.util.UUID;

public class AlertsRequest {
    protected String name;
    protected String description;
    /** The saved query: constraints as the simple query reads them, e.g. "text/CONTAINS error". */
    protected String query;
    /** How the hit count compares with hitCount to fire: >, >=, <, <= or =. */
    protected String hitOperator;
    protected Long hitCount;
    /** The window of events each run searches, in milliseconds before the run. */
    protected Long searchPeriod;
    /** How often the alert runs, in milliseconds. */
    protected Long searchInterval;
    protected Boolean enabled;
    protected List<String> emails;
    protected List<UUID> webhookIds;
    /** The Operations object the alert is attached to. */
    protected String vropsObject;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getQuery() {
        return query;
    }

    public String getHitOperator() {
        return hitOperator;
    }

    public Long getHitCount() {
        return hitCount;
    }

    public Long getSearchPeriod() {
        return searchPeriod;
    }

    public Long getSearchInterval() {
        return searchInterval;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public List<String> getEmails() {
        return emails;
    }

    public List<UUID> getWebhookIds() {
        return webhookIds;
    }

    public String getVropsObject() {
        return vropsObject;
    }
}
