/*
 * One firing of an alert, kept in the alert's history.
 */
package com.vmware.loginsight.alerts;

import java.util.List;
import java.util.UUID;

public class AlertHistoryRecord {
    private UUID alertId;
    private long timestamp;
    private long hitCount;
    /** Texts of the events that made the alert fire. */
    private List<String> messages;
    private String status;

    public AlertHistoryRecord() {
    }

    public AlertHistoryRecord(UUID alertId, long timestamp, long hitCount, List<String> messages, String status) {
        this.alertId = alertId;
        this.timestamp = timestamp;
        this.hitCount = hitCount;
        this.messages = messages;
        this.status = status;
    }

    public long getHitCount() {
        return hitCount;
    }

    public List<String> getMessages() {
        return messages;
    }

    public String getStatus() {
        return status;
    }
}
