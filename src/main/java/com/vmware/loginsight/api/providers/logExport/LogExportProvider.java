/*
 * Creates, lists, updates and cancels log export tasks. A task runs in the background: it writes
 * the events matching its query, oldest first, to a file in the export folder (setting
 * loginsight.export.dir), in batches, recording its progress. Tasks are kept in Cassandra; each
 * user sees only their own, and a task exports only the events of its creator's data sets. The
 * email notification settings are stored with the task.
 */
package com.vmware.loginsight.api.providers.logExport;

import com.datastax.oss.driver.api.core.cql.Row;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.loginsight.analytics.Event;
import com.vmware.loginsight.analytics.EventQuery;
import com.vmware.loginsight.analytics.SearchResults;
import com.vmware.loginsight.analytics.SortOrder;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ApiProvidersHelper;
import com.vmware.loginsight.api.providers.events.EventQueries;
import com.vmware.loginsight.daemon.protocol.commands.DaemonCommands;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.rbac.RBACUser;
import com.vmware.loginsight.services.ServiceName;
import com.vmware.loginsight.web.thrift.ThriftStubsRegistry;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.Logger;
import org.apache.thrift.TException;

/**
 * Task state lives only in the export_tasks table, keyed by task id. The background run and the
 * request methods coordinate only through that table's status column.
 */
public class LogExportProvider {
    private static final Logger logger = CustomLogger.getLogger(LogExportProvider.class);
    private static final LogExportProvider INSTANCE = new LogExportProvider();
    /**
     * Number of events asked of the daemon per page while exporting.
     */
    private static final int BATCH = 1000;
    /**
     * Field visibility lets the request be stored as JSON in the request column and read back
     * through its fields, without needing getters or setters.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    /**
     * One thread runs every task, so tasks run one after another, and a queued task shows RUNNING
     * in the table before its run starts. The thread is a daemon thread, so it does not keep the
     * JVM alive.
     */
    private final ExecutorService runner = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "log-export");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Volatile because setExportDir and createExportTask may run on different threads. The default
     * path is relative to the working directory.
     */
    private volatile Path exportDir = Paths.get("run/export");

    public static LogExportProvider getInstance() {
        return INSTANCE;
    }

    /** The folder the export files are written to. */
    public void setExportDir(String dir) {
        exportDir = Paths.get(dir);
    }

    /**
     * Starts a task exporting the matching events.
     *
     * @throws TException when the daemon cannot count the matching events
     */
    public LogExportResponse createExportTask(LogExportRequest request, RBACUser user)
            throws ApiProvidersException, TException {
        if (request == null) {
            throw EventQueries.badRequest("Requires to supply Request Body");
        }
        // The normalized format is written back into the request, so the stored request carries
        // it, for example "csv" becomes "CSV" and null becomes "JSON".
        request.format = request.format == null ? "JSON" : request.format.toUpperCase();
        if (!request.format.equals("JSON") && !request.format.equals("CSV")) {
            throw EventQueries.badRequest("format must be JSON or CSV: " + request.format);
        }
        // Narrowing to the user's data sets happens here, once, so the count and every batch in
        // run use the same restricted query.
        EventQuery query = EventQueries.narrow(user, query(request));
        // A limit of 0 asks only for the total count. That total is fixed here, and run stops once
        // it has written that many events.
        long total = daemon().queryEvents(query.setLimit(0)).getTotalCount();
        UUID id = UUID.randomUUID();
        // The file is named after the task id with the lowercase format as its extension, for
        // example <id>.csv inside the export folder, made absolute.
        Path file = exportDir.resolve(id + "." + request.format.toLowerCase()).toAbsolutePath();
        // The row is inserted as RUNNING before the task is queued, so the first running check in
        // run finds it.
        ApiProvidersHelper.query("INSERT INTO export_tasks (id, user_id, request, status, progress, exported, file, created) "
                + "VALUES (?, ?, ?, ?, 0, 0, ?, ?)", id, user.getId(), json(request), "RUNNING", file.toString(), Instant.now());
        // Returns at once; the response is the row just inserted, with progress 0.
        runner.execute(() -> run(id, query, total, file, request.format));
        return getExportTaskById(id.toString(), user);
    }

    public List<LogExportResponse> getExportTasks(RBACUser user) throws ApiProvidersException, TException {
        List<LogExportResponse> tasks = new ArrayList<>();
        for (Row row : ApiProvidersHelper.query("SELECT * FROM export_tasks WHERE user_id = ?", user.getId())) {
            tasks.add(response(row));
        }
        return tasks;
    }

    public LogExportResponse getExportTaskById(String uuid, RBACUser user) throws ApiProvidersException, TException {
        return response(task(uuid, user));
    }

    public LogExportResponse updateTaskEmailNotification(String uuid, LogExportRequest request, RBACUser user)
            throws ApiProvidersException, TException {
        // Only the email fields that the request supplies replace the stored ones; everything else
        // in the stored request is kept.
        LogExportResponse task = response(task(uuid, user));
        if (request != null && request.email != null) {
            task.request.email = request.email;
        }
        if (request != null && request.emailNotification != null) {
            task.request.emailNotification = request.emailNotification;
        }
        // Only the request column is rewritten, so this works whatever the task's status.
        ApiProvidersHelper.query("UPDATE export_tasks SET request = ? WHERE id = ?", json(task.request), UUID.fromString(uuid));
        return task;
    }

    /** Stops a running task and drops its file; a task that has ended answers CONFLICT. */
    public void cancelExportTask(String uuid, RBACUser user) throws ApiProvidersException, TException {
        Row task = task(uuid, user);
        // The conditional update succeeds only while the task is RUNNING. The run sees the new
        // status before its next batch and stops; its COMPLETED update then fails, and the file is
        // deleted there.
        if (!changeStatus(task.getUuid("id"), LogExportResponse.Status.CANCELLED, null)) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.CONFLICT,
                    "The export task " + uuid + " has already ended");
        }
    }

    /** Writes the events in batches until all are written or the task no longer runs. */
    private void run(UUID id, EventQuery query, long total, Path file, String format) {
        try {
            Files.createDirectories(file.getParent());
            long exported = 0;
            // newBufferedWriter creates the file, or truncates it if it exists.
            try (Writer out = Files.newBufferedWriter(file)) {
                if (format.equals("CSV")) {
                    out.write("timestamp,source,hostname,text\n");
                }
                // The status is read again before every batch, so a cancel takes effect after at
                // most one more batch of BATCH events.
                while (exported < total && running(id)) {
                    // The offset is the number already written. With the ascending order, each
                    // page continues where the previous page ended.
                    SearchResults batch = daemon().queryEvents(query.setOffset((int) exported).setLimit(BATCH));
                    // An empty page ends the loop early when fewer events come back than were
                    // counted.
                    if (batch.getEventsSize() == 0) {
                        break;
                    }
                    for (Event event : batch.getEvents()) {
                        out.write(format.equals("CSV") ? csv(event) : EventQueries.toJson(event).toString());
                        out.write('\n');
                    }
                    exported += batch.getEventsSize();
                    // Progress is a whole percentage rounded down. With total 2500 it goes 40, 80,
                    // 100. When total is 0 the loop never runs, so there is no division by zero.
                    ApiProvidersHelper.query("UPDATE export_tasks SET progress = ?, exported = ? WHERE id = ?",
                            (int) (100 * exported / total), exported, id);
                }
            }
            // The task becomes COMPLETED only if it is still RUNNING. Otherwise it was cancelled,
            // and its partial file is removed.
            if (!changeStatus(id, LogExportResponse.Status.COMPLETED, null)) {
                Files.deleteIfExists(file);
            }
        } catch (Exception e) {
            logger.error("Log export task " + id + " failed", e);
            try {
                // Any error marks the task FAILED with the message. If the task is no longer
                // RUNNING, the conditional update leaves it as it is.
                changeStatus(id, LogExportResponse.Status.FAILED, e.getMessage());
            } catch (ApiProvidersException ignored) {
                logger.error("Log export task " + id + " cannot be marked failed", ignored);
            }
        }
    }

    private static EventQuery query(LogExportRequest request) throws ApiProvidersException {
        EventQuery query = new EventQuery().setConstraints(EventQueries.constraints(request.query, request.constraints))
                .setOrder(SortOrder.ASC);
        if (request.startTime != null) {
            query.setStartTime(request.startTime);
        }
        if (request.endTime != null) {
            query.setEndTime(request.endTime);
        }
        return query;
    }

    private static String csv(Event event) {
        // The timestamp is written unquoted. The other three values are quoted, with inner quotes
        // doubled and null written as empty: the text say "hi" becomes "say ""hi""".
        StringBuilder line = new StringBuilder().append(event.getTimestamp());
        for (String value : new String[] {event.getSource(), event.getHostname(), event.getText()}) {
            line.append(",\"").append(value == null ? "" : value.replace("\"", "\"\"")).append('"');
        }
        return line.toString();
    }

    /** The user's task with this uuid; NOT_FOUND when there is none. */
    private static Row task(String uuid, RBACUser user) throws ApiProvidersException {
        UUID id;
        try {
            id = UUID.fromString(uuid);
        } catch (IllegalArgumentException e) {
            // A malformed uuid is answered like someone else's task, with the same NOT_FOUND.
            id = null;
        }
        List<Row> rows = id == null ? List.of() : ApiProvidersHelper.query("SELECT * FROM export_tasks WHERE id = ?", id);
        if (rows.isEmpty() || !user.getId().equals(rows.get(0).getUuid("user_id"))) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND, "No export task " + uuid);
        }
        return rows.get(0);
    }

    private static LogExportResponse response(Row row) throws ApiProvidersException {
        LogExportResponse task = new LogExportResponse();
        task.uuid = row.getUuid("id").toString();
        task.status = LogExportResponse.Status.valueOf(row.getString("status"));
        // COMPLETED always reports 100, because the stored progress can stay lower when fewer
        // events were written than counted.
        task.progress = task.status == LogExportResponse.Status.COMPLETED ? 100 : row.getInt("progress");
        task.exportedEvents = row.getLong("exported");
        task.file = row.getString("file");
        task.error = row.getString("error");
        task.createdAt = row.getInstant("created").toEpochMilli();
        try {
            task.request = mapper.readValue(row.getString("request"), LogExportRequest.class);
        } catch (JsonProcessingException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
        return task;
    }

    /** Ends a running task with this status; false when it no longer runs. */
    private static boolean changeStatus(UUID id, LogExportResponse.Status status, String error) throws ApiProvidersException {
        // This is a Cassandra conditional update. Its result row holds the [applied] column, which
        // is true only when the status was RUNNING and has now been changed.
        return ApiProvidersHelper.query("UPDATE export_tasks SET status = ?, error = ? WHERE id = ? IF status = ?", status.name(), error, id,
                LogExportResponse.Status.RUNNING.name()).get(0).getBoolean("[applied]");
    }

    private static boolean running(UUID id) throws ApiProvidersException {
        // Reads the current status from the task's row; it is read again before every batch.
        return LogExportResponse.Status.RUNNING.name().equals(ApiProvidersHelper.query("SELECT status FROM export_tasks WHERE id = ?", id)
                .get(0).getString("status"));
    }

    private static String json(LogExportRequest request) throws ApiProvidersException {
        try {
            return mapper.writeValueAsString(request);
        } catch (JsonProcessingException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    private static DaemonCommands.Iface daemon() throws TException {
        // A daemon stub is obtained on every call, for the count and for each batch.
        return ThriftStubsRegistry.getClientStub(ServiceName.DAEMON_SERVICE, "queryEvents");
    }
}
