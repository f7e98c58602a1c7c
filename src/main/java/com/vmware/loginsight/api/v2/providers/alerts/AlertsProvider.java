/*
 * Stores alerts and their history, sends test alerts and lists Operations objects.
 */
package com.vmware.loginsight.api.v2.providers.alerts;

import static com.vmware.loginsight.api.providers.ApiProvidersHelper.query;

import com.datastax.oss.driver.api.core.cql.Row;
import com.vmware.loginsight.analytics.Constraint;
import com.vmware.loginsight.analytics.EventQuery;
import com.vmware.loginsight.analytics.SearchResults;
import com.vmware.loginsight.analytics.SortOrder;
import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.alerts.AlertHistoryRecord;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ApiProvidersException.HttpResponseCode;
import com.vmware.loginsight.api.providers.AuditLogger;
import com.vmware.loginsight.api.providers.events.EventQueries;
import com.vmware.loginsight.api.providers.events.simple_query.SimpleQueryProvider;
import com.vmware.loginsight.api.providers.notification.webhookconfig.NotificationWebhookConfigProvider;
import com.vmware.loginsight.api.providers.vrops.VRopsProvider;
import com.vmware.loginsight.commons.StringUtils;
import com.vmware.loginsight.config.VropsConfig;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.notifications.NotificationResponse;
import com.vmware.loginsight.rbac.RBACUser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

import play.libs.Json;

/**
 * Singleton that keeps alerts and their firing history in the alerts and alert_history tables,
 * checks ownership before the user-facing alert reads and writes, and runs due alerts on its own
 * scheduler thread.
 */
public class AlertsProvider {
    private static final Logger logger = CustomLogger.getLogger(AlertsProvider.class);
    private static final AlertsProvider INSTANCE = new AlertsProvider();
    private static final AuditLogger auditLogger = new AuditLogger();
    /**
     * Five minutes, 300,000 ms: a new alert gets it as both search period and search interval, and
     * a test send without a period searches this far back.
     */
    private static final long DEFAULT_PERIOD = Duration.ofMinutes(5).toMillis();
    /** How many event texts a firing keeps and sends. */
    private static final int MESSAGES_KEPT = 10;

    /**
     * Null until startScheduler runs and again after stopScheduler; both methods are synchronized,
     * so only one executor exists at a time.
     */
    private ScheduledExecutorService scheduler;

    public static AlertsProvider getInstance() {
        return INSTANCE;
    }

    public List<AlertsResponse> getAlerts(RBACUser user) throws ApiProvidersException {
        List<AlertsResponse> alerts = new ArrayList<>();
        // Only rows whose owner_id is the caller's id are returned.
        for (Row row : query("SELECT * FROM alerts WHERE owner_id = ?", user.getId())) {
            alerts.add(new AlertsResponse(row));
        }
        return alerts;
    }

    public AlertsResponse getAlert(RBACUser user, UUID alertId) throws ApiProvidersException {
        // find answers NOT_FOUND both for a missing id and for another user's alert.
        return new AlertsResponse(find(user, alertId));
    }

    /** Creates the alert and returns its id. */
    public UUID createAlert(AlertsRequest request, RBACUser user) throws ApiProvidersException {
        // The query is checked by constraints before any row is inserted, so a bad query leaves
        // nothing stored.
        if (StringUtils.empty(request.getName()) || StringUtils.empty(request.getQuery())) {
            throw new ApiProvidersException(HttpResponseCode.BAD_REQUEST, "An alert needs a name and a query.");
        }
        constraints(request.getQuery());
        UUID id = UUID.randomUUID();
        // The row starts with defaults (operator '>' with count 0, period and interval of
        // DEFAULT_PERIOD, disabled, last_run now), and write then overwrites whichever of these
        // the request gives; because last_run is now, the first scheduled run comes one interval
        // after the alert is enabled and due.
        query("INSERT INTO alerts (id, owner_id, name, hit_operator, hit_count, search_period, search_interval, enabled, "
                + "last_run) VALUES (?, ?, ?, '>', 0, ?, ?, false, ?)", id, user.getId(), request.getName(),
                DEFAULT_PERIOD, DEFAULT_PERIOD, System.currentTimeMillis());
        write(id, request);
        auditLogger.logAudit("Created alert " + request.getName() + " (" + id + ")", user);
        return id;
    }

    public void deleteAlert(RBACUser user, UUID alertId) throws ApiProvidersException {
        // Ownership is checked before anything is deleted, and the alert's history rows are
        // deleted with it.
        find(user, alertId);
        query("DELETE FROM alerts WHERE id = ?", alertId);
        query("DELETE FROM alert_history WHERE alert_id = ?", alertId);
        auditLogger.logAudit("Deleted alert " + alertId, user);
    }

    /** Enables (subscribes) or disables each of the user's alerts the request names. */
    public List<AlertsResponse> batchSubscribe(AlertBatchUpdateRequest request, RBACUser user) throws ApiProvidersException {
        List<AlertsResponse> alerts = new ArrayList<>();
        // Ids are handled in order: an id that is missing or belongs to another user stops the
        // loop with NOT_FOUND after the earlier ids were already changed, and then no audit entry
        // is written.
        for (UUID alertId : request.getAlertIds()) {
            find(user, alertId);
            query("UPDATE alerts SET enabled = ? WHERE id = ?", request.isSubscribe(), alertId);
            alerts.add(getAlert(user, alertId));
        }
        auditLogger.logAudit((request.isSubscribe() ? "Subscribed to" : "Unsubscribed from") + " alerts "
                + request.getAlertIds(), user);
        return alerts;
    }

    public AlertsResponse updateAlert(UUID alertId, AlertsRequest request, RBACUser user) throws ApiProvidersException {
        find(user, alertId);
        // Only the non-null request fields change; the alert is read again so the answer shows the
        // stored row.
        write(alertId, request);
        auditLogger.logAudit("Updated alert " + alertId, user);
        return getAlert(user, alertId);
    }

    /** Runs the alert's query now and notifies its webhooks whatever the hit count; returns the failures. */
    public List<NotificationResponse> testAlert(AlertsRequest request, RBACUser user) throws ApiProvidersException {
        long now = System.currentTimeMillis();
        // Nothing is stored and no owner or threshold is checked; with no period the search covers
        // the last five minutes, from now minus 300,000 ms up to now.
        long period = request.getSearchPeriod() == null ? DEFAULT_PERIOD : request.getSearchPeriod();
        List<String> messages = new ArrayList<>();
        long hits = search(request.getQuery(), now - period, now, messages);
        return notify(request.getName(), request.getWebhookIds(), now, hits, messages);
    }

    /** The alert's firings, newest first, from fromTimestamp on; limit 0 means all. */
    public List<AlertHistoryRecord> getAlertHistoryRecords(UUID alertId, int limit, long fromTimestamp)
            throws ApiProvidersException {
        List<AlertHistoryRecord> records = new ArrayList<>();
        // A limit of zero or less becomes Integer.MAX_VALUE, which puts no cap on the rows in
        // practice.
        for (Row row : query("SELECT * FROM alert_history WHERE alert_id = ? AND record_timestamp >= ? LIMIT ?",
                alertId, fromTimestamp, limit > 0 ? limit : Integer.MAX_VALUE)) {
            records.add(toRecord(row));
        }
        return records;
    }

    public AlertHistoryRecord getAlertHistoryRecord(UUID alertId, long recordTimestamp) throws ApiProvidersException {
        return toRecord(findRecord(alertId, recordTimestamp));
    }

    public void deleteAlertHistoryRecord(UUID alertId, long recordTimestamp) throws ApiProvidersException {
        // The lookup makes a missing record answer NOT_FOUND instead of a delete that does
        // nothing.
        findRecord(alertId, recordTimestamp);
        query("DELETE FROM alert_history WHERE alert_id = ? AND record_timestamp = ?", alertId, recordTimestamp);
    }

    public void updateAlertHistoryRecord(UUID alertId, long recordTimestamp, AlertHistoryRecord record)
            throws ApiProvidersException {
        findRecord(alertId, recordTimestamp);
        // Hit count, messages and status come from the given record, but the row is chosen by the
        // arguments, not by the record's own alert id and timestamp.
        query("UPDATE alert_history SET hit_count = ?, messages = ?, status = ? WHERE alert_id = ? AND record_timestamp = ?",
                record.getHitCount(), record.getMessages(), record.getStatus(), alertId, recordTimestamp);
    }

    /** The alerts that notify the webhook. */
    public List<AlertsResponse> getAlertsOfWebhook(UUID webhookId) throws ApiProvidersException {
        List<AlertsResponse> alerts = new ArrayList<>();
        // CONTAINS matches rows whose webhook_ids list holds the id, whatever their owner.
        for (Row row : query("SELECT * FROM alerts WHERE webhook_ids CONTAINS ?", webhookId)) {
            alerts.add(new AlertsResponse(row));
        }
        return alerts;
    }

    /** Starts running the enabled alerts that are due, checking every period. */
    public synchronized void startScheduler(Duration period) {
        // Stopping any earlier scheduler first keeps one checker. The daemon thread does not keep
        // the JVM alive. With a fixed delay, each check starts one period after the previous one
        // ends, so checks never overlap, and the first check comes after one period.
        stopScheduler();
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "alerts-scheduler");
            thread.setDaemon(true);
            return thread;
        });
        scheduler.scheduleWithFixedDelay(this::runDueAlerts, period.toMillis(), period.toMillis(), TimeUnit.MILLISECONDS);
    }

    public synchronized void stopScheduler() {
        if (scheduler != null) {
            // shutdownNow also interrupts a check that is in progress.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    /**
     * Runs each enabled alert whose interval has passed: a hit count that meets its threshold is
     * kept as a history record and sent to the alert's webhooks.
     */
    void runDueAlerts() {
        List<Row> alerts;
        try {
            // An exception that escapes a scheduled task cancels all later runs, so a read failure
            // is logged and only this check ends.
            alerts = query("SELECT * FROM alerts");
        } catch (ApiProvidersException e) {
            logger.error("Cannot read the alerts", e);
            return;
        }
        long now = System.currentTimeMillis();
        for (Row alert : alerts) {
            // An alert is skipped unless it is enabled and due, that is last_run + search_interval
            // <= now; for example, last_run 1,000,000 with interval 300,000 makes it due from
            // 1,300,000 on.
            if (!alert.getBoolean("enabled") || alert.getLong("last_run") + alert.getLong("search_interval") > now) {
                continue;
            }
            try {
                // last_run is moved before the search, so a run that fails waits a full interval
                // instead of being retried at every check.
                query("UPDATE alerts SET last_run = ? WHERE id = ?", now, alert.getUuid("id"));
                List<String> messages = new ArrayList<>();
                long hits = search(alert.getString("query"), now - alert.getLong("search_period"), now, messages);
                if (fires(alert.getString("hit_operator"), hits, alert.getLong("hit_count"))) {
                    List<NotificationResponse> failures = notify(alert.getString("name"),
                            alert.getList("webhook_ids", UUID.class), now, hits, messages);
                    // A firing is stored as SENT when no webhook reported a failure and as FAILED
                    // otherwise; runs that do not fire leave no record.
                    query("INSERT INTO alert_history (alert_id, record_timestamp, hit_count, messages, status) "
                            + "VALUES (?, ?, ?, ?, ?)", alert.getUuid("id"), now, hits, messages,
                            failures.isEmpty() ? "SENT" : "FAILED");
                }
            } catch (ApiProvidersException | RuntimeException e) {
                // Errors are caught per alert, RuntimeException included, so one broken alert
                // neither stops the others nor cancels the schedule.
                logger.error("Cannot run alert " + alert.getUuid("id"), e);
            }
        }
    }

    private static boolean fires(String operator, long hits, long threshold) {
        // Any operator other than the four listed, '>' included, compares with '>', so 3 hits
        // against a threshold of 0 fires; a null operator makes the switch throw
        // NullPointerException.
        switch (operator) {
            case ">=":
                return hits >= threshold;
            case "<":
                return hits < threshold;
            case "<=":
                return hits <= threshold;
            case "=":
                return hits == threshold;
            default:
                return hits > threshold;
        }
    }

    private static List<NotificationResponse> notify(String name, List<UUID> webhookIds, long time, long hits,
                                                     List<String> messages) throws ApiProvidersException {
        // Map.of refuses null values, so String.valueOf turns a null name into the text "null";
        // TriggeredAt is the time in epoch milliseconds, and Messages holds the texts as a JSON
        // array.
        Map<String, String> values = Map.of("AlertName", String.valueOf(name), "HitCount", String.valueOf(hits),
                "TriggeredAt", String.valueOf(time), "Messages", Json.toJson(messages).toString());
        List<NotificationResponse> failures = new ArrayList<>();
        // A null list notifies no one and answers no failures; the failures of every webhook go
        // into one list.
        for (UUID webhookId : webhookIds == null ? List.<UUID>of() : webhookIds) {
            failures.addAll(NotificationWebhookConfigProvider.getInstance().notify(webhookId, values));
        }
        return failures;
    }

    /** Counts the stored events the query matches in the time range, keeping the first texts. */
    private static long search(String query, long from, long to, List<String> messages) throws ApiProvidersException {
        // The limit bounds only the texts that are kept, not the count: 37 matching events give 37
        // hits and ten texts, taken in descending order.
        SearchResults results = EventQueries.query(new EventQuery().setConstraints(constraints(query))
                .setStartTime(from).setEndTime(to).setLimit(MESSAGES_KEPT).setOrder(SortOrder.DESC));
        results.getEvents().forEach(event -> messages.add(event.getText()));
        return results.getTotalCount();
    }

    /** The constraints of a query in the simple query's path form, e.g. "text/CONTAINS error". */
    private static List<Constraint> constraints(String query) throws ApiProvidersException {
        if (StringUtils.empty(query)) {
            throw new ApiProvidersException(HttpResponseCode.BAD_REQUEST, "The alert's query is required.");
        }
        // Every '/' splits the query, so "text/CONTAINS error" becomes the parts "text" and
        // "CONTAINS error"; a slash inside a value is split as well.
        return SimpleQueryProvider.constraints(Arrays.asList(query.split("/")));
    }

    /** Writes the fields the request gives. */
    private static void write(UUID id, AlertsRequest request) throws ApiProvidersException {
        if (request.getQuery() != null) {
            constraints(request.getQuery());
        }
        // The insertion order keeps the column names and the bound values aligned.
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("name", request.getName());
        fields.put("description", request.getDescription());
        fields.put("query", request.getQuery());
        fields.put("hit_operator", request.getHitOperator());
        fields.put("hit_count", request.getHitCount());
        fields.put("search_period", request.getSearchPeriod());
        fields.put("search_interval", request.getSearchInterval());
        fields.put("enabled", request.getEnabled());
        fields.put("emails", request.getEmails());
        fields.put("webhook_ids", request.getWebhookIds());
        fields.put("vrops_object", request.getVropsObject());
        // Dropping nulls leaves absent fields unchanged: a request with only name and enabled runs
        // "UPDATE alerts SET name = ?, enabled = ? WHERE id = ?" with name, enabled and id bound.
        fields.values().removeIf(Objects::isNull);
        // When no field is given, no statement runs.
        if (!fields.isEmpty()) {
            List<Object> values = new ArrayList<>(fields.values());
            values.add(id);
            query("UPDATE alerts SET " + String.join(" = ?, ", fields.keySet()) + " = ? WHERE id = ?", values.toArray());
        }
    }

    private static Row find(RBACUser user, UUID alertId) throws ApiProvidersException {
        List<Row> rows = query("SELECT * FROM alerts WHERE id = ?", alertId);
        // Another user's alert gets the same NOT_FOUND as a missing one, and only the first row is
        // used.
        if (rows.isEmpty() || !user.getId().equals(rows.get(0).getUuid("owner_id"))) {
            throw new ApiProvidersException(HttpResponseCode.NOT_FOUND, "No alert with id " + alertId);
        }
        return rows.get(0);
    }

    private static Row findRecord(UUID alertId, long recordTimestamp) throws ApiProvidersException {
        List<Row> rows = query("SELECT * FROM alert_history WHERE alert_id = ? AND record_timestamp = ?",
                alertId, recordTimestamp);
        if (rows.isEmpty()) {
            throw new ApiProvidersException(HttpResponseCode.NOT_FOUND,
                    "No history record " + recordTimestamp + " of alert " + alertId);
        }
        return rows.get(0);
    }

    private static AlertHistoryRecord toRecord(Row row) {
        // Maps an alert_history row's columns to a record, matching the columns written by the
        // insert in runDueAlerts.
        return new AlertHistoryRecord(row.getUuid("alert_id"), row.getLong("record_timestamp"), row.getLong("hit_count"),
                row.getList("messages", String.class), row.getString("status"));
    }

    public JsonNode loadVropsObjects(String nameFilter, boolean activeOnly, Integer pageSize, Integer pageNumber,
                                     VropsConfig vropsConfig) throws ApiProvidersException {
        // The call passes straight to the operations-manager provider, with the configuration
        // moved to the first argument.
        return VRopsProvider.getInstance().loadObjects(vropsConfig, nameFilter, activeOnly, pageSize, pageNumber);
    }
}
