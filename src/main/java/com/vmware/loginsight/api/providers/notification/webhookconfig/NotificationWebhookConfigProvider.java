/*
 * Stores the webhook notification configuration and sends test notifications.
 */
package com.vmware.loginsight.api.providers.notification.webhookconfig;

import static com.vmware.loginsight.api.providers.ApiProvidersHelper.query;

import com.datastax.oss.driver.api.core.cql.Row;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ApiProvidersHelper;
import com.vmware.loginsight.api.providers.ApiProvidersException.HttpResponseCode;
import com.vmware.loginsight.api.providers.AuditLogger;
import com.vmware.loginsight.api.v2.providers.alerts.AlertsProvider;
import com.vmware.loginsight.notifications.NotificationResponse;
import com.vmware.loginsight.notifications.WebhookNotifier;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import play.libs.Json;

/**
 * Webhook definitions live as rows of the webhooks table and are reached through the shared query
 * helper. Each route that names an existing webhook calls find first, so an unknown id ends in
 * NOT_FOUND before anything is written, deleted or sent. One shared instance serves every caller
 * and holds no state of its own.
 */
public class NotificationWebhookConfigProvider {
    private static final NotificationWebhookConfigProvider INSTANCE = new NotificationWebhookConfigProvider();
    private static final AuditLogger auditLogger = new AuditLogger();

    public static NotificationWebhookConfigProvider getInstance() {
        return INSTANCE;
    }

    /**
     * A new webhook gets a random UUID. write then checks the name and the URLs before it stores
     * the row and logs the audit entry.
     */
    public void createWebhookConfig(NotificationWebhookConfigRequest request, RBACUser user) throws ApiProvidersException {
        write(UUID.randomUUID(), request, user);
    }

    /** The whole configuration: {"webhooks": [...]}. */
    public JsonNode getWebhookConfig() throws ApiProvidersException {
        ObjectNode config = Json.newObject();
        config.set("webhooks", getAllWebhookConfigs());
        return config;
    }

    public JsonNode getAllWebhookConfigs() throws ApiProvidersException {
        ArrayNode webhooks = Json.newArray();
        // The whole table is read with no filter or paging, and each row goes through toJson. An
        // empty table yields an empty array, not an error.
        for (Row row : query("SELECT * FROM webhooks")) {
            webhooks.add(toJson(row));
        }
        return webhooks;
    }

    public JsonNode getWebhook(UUID webhookId) throws ApiProvidersException {
        return toJson(find(webhookId));
    }

    /** Replaces the webhook the request's id names. */
    public void setWebhookConfig(NotificationWebhookConfigRequest request, RBACUser user) throws ApiProvidersException {
        // This route carries no id in its path, so the body must name the webhook to replace.
        if (request.getId() == null) {
            throw new ApiProvidersException(HttpResponseCode.BAD_REQUEST, "The webhook id is required.");
        }
        // This lookup only checks that the webhook exists. An unknown id throws NOT_FOUND here, so
        // write never stores a new webhook under an id the caller made up.
        find(request.getId());
        write(request.getId(), request, user);
    }

    public JsonNode editWebhookConfig(NotificationWebhookConfigRequest request, UUID webhookId, RBACUser user)
            throws ApiProvidersException {
        // The path id is checked for existence first, and any id in the body is ignored.
        find(webhookId);
        write(webhookId, request, user);
        // The webhook is read back after the write, so the answer shows what was stored, in the
        // same shape as the other reads.
        return getWebhook(webhookId);
    }

    /** Refused while alerts notify the webhook, unless forced. */
    public void deleteWebhookConfig(UUID webhookId, RBACUser user, boolean force) throws ApiProvidersException {
        find(webhookId);
        // With force set, the alert lookup is skipped entirely. Without it, a single alert that
        // references the webhook blocks the delete with CONFLICT.
        if (!force && !AlertsProvider.getInstance().getAlertsOfWebhook(webhookId).isEmpty()) {
            throw new ApiProvidersException(HttpResponseCode.CONFLICT,
                    "The webhook is used by alerts; delete it with force to remove it anyway.");
        }
        query("DELETE FROM webhooks WHERE id = ?", webhookId);
        // The audit entry is written only after the delete statement has returned without
        // throwing.
        auditLogger.logAudit("Deleted webhook " + webhookId, user);
    }

    public JsonNode getWebhookAlerts(UUID webhookId) throws ApiProvidersException {
        // The existence check makes an unknown id a NOT_FOUND rather than an empty list of alerts.
        find(webhookId);
        return ApiProvidersHelper.convert(AlertsProvider.getInstance().getAlertsOfWebhook(webhookId), JsonNode.class);
    }

    /** Sends a test notification; returns the failures (empty when all went through). */
    public List<NotificationResponse> sendTestAlert(NotificationWebhookConfigRequest request, RBACUser user)
            throws ApiProvidersException {
        // A test send checks only the URLs: it needs no name, and nothing is stored.
        requireUrls(request);
        // The map keys match the payload placeholders named on the request's payload field. The
        // test claims zero hits and no messages, and gives the current time in epoch milliseconds
        // as TriggeredAt.
        return WebhookNotifier.send(request.getUrls(), request.getContentType(), request.getPayload(),
                request.getHeaders(), request.getUserName(), request.getPassword(),
                Map.of("AlertName", "Test alert", "HitCount", "0", "TriggeredAt",
                        String.valueOf(System.currentTimeMillis()), "Messages", "[]"));
    }

    /** Sends a notification to the stored webhook; returns the failures. */
    public List<NotificationResponse> notify(UUID webhookId, Map<String, String> values) throws ApiProvidersException {
        Row row = find(webhookId);
        // The stored columns are sent as they are, including the stored password that toJson
        // leaves out. The placeholder values come from the caller.
        return WebhookNotifier.send(row.getList("urls", String.class), row.getString("content_type"),
                row.getString("payload"), row.getMap("headers", String.class, String.class),
                row.getString("auth_user"), row.getString("auth_password"), values);
    }

    private void write(UUID id, NotificationWebhookConfigRequest request, RBACUser user) throws ApiProvidersException {
        // The name is checked before the URLs, so a request that lacks both reports the missing
        // name.
        if (request.getName() == null || request.getName().isEmpty()) {
            throw new ApiProvidersException(HttpResponseCode.BAD_REQUEST, "The webhook name is required.");
        }
        requireUrls(request);
        // The request is written whole, with no value merged from the existing row, so an edit
        // must resend every field it wants to keep. Missing headers are written as an empty map
        // rather than null.
        query("INSERT INTO webhooks (id, name, urls, content_type, payload, headers, auth_user, auth_password) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)", id, request.getName(), request.getUrls(),
                request.getContentType(), request.getPayload(),
                request.getHeaders() == null ? Map.of() : request.getHeaders(), request.getUserName(), request.getPassword());
        auditLogger.logAudit("Saved webhook " + request.getName() + " (" + id + ")", user);
    }

    private static void requireUrls(NotificationWebhookConfigRequest request) throws ApiProvidersException {
        if (request.getUrls() == null || request.getUrls().isEmpty()) {
            throw new ApiProvidersException(HttpResponseCode.BAD_REQUEST, "At least one webhook URL is required.");
        }
    }

    private static Row find(UUID webhookId) throws ApiProvidersException {
        // Only the first row is used; an empty result means the id is unknown.
        List<Row> rows = query("SELECT * FROM webhooks WHERE id = ?", webhookId);
        if (rows.isEmpty()) {
            throw new ApiProvidersException(HttpResponseCode.NOT_FOUND, "No webhook with id " + webhookId);
        }
        return rows.get(0);
    }

    /** The webhook as the API shows it: its password is never returned. */
    private static JsonNode toJson(Row row) {
        ObjectNode webhook = Json.newObject();
        webhook.put("id", row.getUuid("id").toString());
        webhook.put("name", row.getString("name"));
        webhook.set("urls", Json.toJson(row.getList("urls", String.class)));
        webhook.put("contentType", row.getString("content_type"));
        webhook.put("payload", row.getString("payload"));
        webhook.set("headers", Json.toJson(row.getMap("headers", String.class, String.class)));
        webhook.put("userName", row.getString("auth_user"));
        return webhook;
    }
}
