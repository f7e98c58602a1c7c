/*
 * Stores alerts and their history, sends test alerts and lists Operations objects.
 */
package com.vmware.loginsight.api.v2.providers.alerts;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.alerts.AlertHistoryRecord;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.vrops.VRopsProvider;
import com.vmware.loginsight.config.VropsConfig;
import com.vmware.loginsight.notifications.NotificationResponse;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.List;
import java.util.UUID;

public class AlertsProvider {
    private static final AlertsProvider INSTANCE = new AlertsProvider();

    public static AlertsProvider getInstance() {
        return INSTANCE;
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    public List<AlertsResponse> getAlerts(RBACUser user) throws ApiProvidersException {
        throw notImplemented();
    }

    public AlertsResponse getAlert(RBACUser user, UUID alertId) throws ApiProvidersException {
        throw notImplemented();
    }

    /** Creates the alert and returns its id. */
    public UUID createAlert(AlertsRequest request, RBACUser user) throws ApiProvidersException {
        throw notImplemented();
    }

    public void deleteAlert(RBACUser user, UUID alertId) throws ApiProvidersException {
        throw notImplemented();
    }

    public List<AlertsResponse> batchSubscribe(AlertBatchUpdateRequest request, RBACUser user) throws ApiProvidersException {
        throw notImplemented();
    }

    public AlertsResponse updateAlert(UUID alertId, AlertsRequest request, RBACUser user) throws ApiProvidersException {
        throw notImplemented();
    }

    public List<NotificationResponse> testAlert(AlertsRequest request, RBACUser user) throws ApiProvidersException {
        throw notImplemented();
    }

    public List<AlertHistoryRecord> getAlertHistoryRecords(UUID alertId, int limit, long fromTimestamp)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public AlertHistoryRecord getAlertHistoryRecord(UUID alertId, long recordTimestamp) throws ApiProvidersException {
        throw notImplemented();
    }

    public void deleteAlertHistoryRecord(UUID alertId, long recordTimestamp) throws ApiProvidersException {
        throw notImplemented();
    }

    public void updateAlertHistoryRecord(UUID alertId, long recordTimestamp, AlertHistoryRecord record)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public JsonNode loadVropsObjects(String nameFilter, boolean activeOnly, Integer pageSize, Integer pageNumber,
                                     VropsConfig vropsConfig) throws ApiProvidersException {
        return VRopsProvider.getInstance().loadObjects(vropsConfig, nameFilter, activeOnly, pageSize, pageNumber);
    }
}
