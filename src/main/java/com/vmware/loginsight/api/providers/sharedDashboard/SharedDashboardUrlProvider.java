/*
 * Lists, reads, creates, updates and deletes shared dashboard URLs (short names for dashboard URLs),
 * kept in the table shared_dashboard_urls. Each answer is {"shortName", "url", "ownerId"} (a list
 * of them for the listings).
 */
package com.vmware.loginsight.api.providers.sharedDashboard;

import static com.vmware.loginsight.api.providers.ApiProvidersHelper.query;

import com.datastax.oss.driver.api.core.cql.Row;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.AuditLogger;
import com.vmware.loginsight.commons.StringUtils;
import com.vmware.loginsight.rbac.RBACUser;

import java.security.SecureRandom;
import java.util.List;

/**
 * Each statement runs through the static query helper; updates and deletes look the row up first
 * for their 404, and every change is audited after it succeeds.
 */
public class SharedDashboardUrlProvider {
    private static final SharedDashboardUrlProvider INSTANCE = new SharedDashboardUrlProvider();
    /**
     * 62 letters and digits; eight of them give 62^8 = 218,340,105,584,896 possible generated
     * names.
     */
    private static final String SHORT_NAME_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int SHORT_NAME_LENGTH = 8;

    private final AuditLogger auditLogger = new AuditLogger();
    /**
     * SecureRandom makes generated names unpredictable from earlier ones.
     */
    private final SecureRandom random = new SecureRandom();

    public static SharedDashboardUrlProvider getInstance() {
        return INSTANCE;
    }

    public JsonNode getAllByUser(RBACUser user) throws ApiProvidersException {
        return toArray(query("SELECT * FROM shared_dashboard_urls WHERE owner_id = ?", user.getId()));
    }

    public JsonNode getAllSharedDashboardUrls() throws ApiProvidersException {
        return toArray(query("SELECT * FROM shared_dashboard_urls"));
    }

    public JsonNode getSharedDashboardUrl(String shortName) throws ApiProvidersException {
        return toJson(find(shortName));
    }

    public void deleteSharedDashboardUrl(String shortName, RBACUser executor) throws ApiProvidersException {
        // The lookup answers 404, since a CQL DELETE of a missing row would succeed without
        // effect.
        find(shortName);
        query("DELETE FROM shared_dashboard_urls WHERE short_name = ?", shortName);
        auditLogger.logAudit("Deleted shared dashboard URL '" + shortName + "'", executor);
    }

    /**
     * Stores the URL under the request's short name, or under a new random one when the request
     * names none.
     */
    public JsonNode createSharedDashboardUrl(SharedDashboardUrlRequest request, RBACUser executor)
            throws ApiProvidersException {
        if (StringUtils.empty(request.getUrl())) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, "url must be set");
        }
        String shortName = request.getShortName();
        // A short name from the request is used as given; only a missing or empty one is
        // generated.
        if (StringUtils.empty(shortName)) {
            StringBuilder name = new StringBuilder();
            for (int i = 0; i < SHORT_NAME_LENGTH; i++) {
                name.append(SHORT_NAME_CHARACTERS.charAt(random.nextInt(SHORT_NAME_CHARACTERS.length())));
            }
            shortName = name.toString();
        }
        // IF NOT EXISTS makes the insert a lightweight transaction whose first result column is
        // [applied], false when the short name is taken; a collision, given or generated, answers
        // 409 without a retry.
        Row result = query("INSERT INTO shared_dashboard_urls (short_name, url, owner_id) VALUES (?, ?, ?) IF NOT EXISTS",
                shortName, request.getUrl(), request.getOwnerId()).get(0);
        if (!result.getBoolean(0)) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.CONFLICT,
                    "Shared dashboard URL '" + shortName + "' already exists");
        }
        auditLogger.logAudit("Created shared dashboard URL '" + shortName + "'", executor);
        // The answer is the row read back.
        return getSharedDashboardUrl(shortName);
    }

    /** Sets the url and owner the request gives; the short name stays. */
    public JsonNode updateSharedDashboardUrl(String shortName, SharedDashboardUrlRequest request, RBACUser executor)
            throws ApiProvidersException {
        // The row is read both for the 404 and to supply current values: an empty url keeps the
        // stored url and a null owner keeps the stored owner.
        Row row = find(shortName);
        query("UPDATE shared_dashboard_urls SET url = ?, owner_id = ? WHERE short_name = ?",
                StringUtils.empty(request.getUrl()) ? row.getString("url") : request.getUrl(),
                request.getOwnerId() == null ? row.getUuid("owner_id") : request.getOwnerId(), shortName);
        auditLogger.logAudit("Updated shared dashboard URL '" + shortName + "'", executor);
        return getSharedDashboardUrl(shortName);
    }

    private static Row find(String shortName) throws ApiProvidersException {
        List<Row> rows = query("SELECT * FROM shared_dashboard_urls WHERE short_name = ?", shortName);
        if (rows.isEmpty()) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND,
                    "Shared dashboard URL '" + shortName + "' not found");
        }
        // short_name is the WHERE key, so only the first row is used.
        return rows.get(0);
    }

    private static JsonNode toArray(List<Row> rows) {
        ArrayNode array = JsonNodeFactory.instance.arrayNode();
        for (Row row : rows) {
            array.add(toJson(row));
        }
        return array;
    }

    private static ObjectNode toJson(Row row) {
        ObjectNode json = JsonNodeFactory.instance.objectNode();
        json.put("shortName", row.getString("short_name"));
        json.put("url", row.getString("url"));
        // A missing owner_id becomes a JSON null rather than a call on null.
        json.put("ownerId", row.getUuid("owner_id") == null ? null : row.getUuid("owner_id").toString());
        return json;
    }
}
