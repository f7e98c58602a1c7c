/*
 * Stores the webhook notification configuration and sends test notifications.
 */
package com.vmware.loginsight.api.providers.notification.webhookconfig;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.notifications.NotificationResponse;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.List;
import java.util.UUID;

public class NotificationWebhookConfigProvider {
    private static final NotificationWebhookConfigProvider INSTANCE = new NotificationWebhookConfigProvider();

    public static NotificationWebhookConfigProvider getInstance() {
        return INSTANCE;
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    public void createWebhookConfig(NotificationWebhookConfigRequest request, RBACUser user) throws ApiProvidersException {
        throw notImplemented();
    }

    public JsonNode getWebhookConfig() throws ApiProvidersException {
        throw notImplemented();
    }

    public JsonNode getAllWebhookConfigs() throws ApiProvidersException {
        throw notImplemented();
    }

    public JsonNode getWebhook(UUID webhookId) throws ApiProvidersException {
        throw notImplemented();
    }

    public void setWebhookConfig(NotificationWebhookConfigRequest request, RBACUser user) throws ApiProvidersException {
        throw notImplemented();
    }

    public JsonNode editWebhookConfig(NotificationWebhookConfigRequest request, UUID webhookId, RBACUser user)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public void deleteWebhookConfig(UUID webhookId, RBACUser user, boolean force) throws ApiProvidersException {
        throw notImplemented();
    }

    public JsonNode getWebhookAlerts(UUID webhookId) throws ApiProvidersException {
        throw notImplemented();
    }

    /** Sends a test notification; returns the failures (empty when all went through). */
    public List<NotificationResponse> sendTestAlert(NotificationWebhookConfigRequest request, RBACUser user)
            throws ApiProvidersException {
        throw notImplemented();
    }
}
