/*
 * Stores each user's ordered list of snapshots (table snapshots, ordered by position).
 */
package com.vmware.loginsight.database.dao;

import com.datastax.oss.driver.api.core.cql.Row;
import com.vmware.loginsight.cassandra.CassandraClient;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.commons.exceptions.NotFoundException;
import com.vmware.loginsight.commons.snapshots.Snapshot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class SnapshotDAO {

    /**
     * The user's snapshots in order, or null when there is no user with that id.
     */
    public List<Snapshot> getSnapshots(UUID userId) throws CassandraException {
        if (CassandraClient.execute("SELECT id FROM users WHERE id = ?", userId).isEmpty()) {
            return null;
        }
        List<Row> rows = new ArrayList<>(CassandraClient.execute("SELECT * FROM snapshots WHERE user_id = ?", userId));
        rows.sort(Comparator.comparingInt(row -> row.getInt("position")));
        List<Snapshot> snapshots = new ArrayList<>();
        for (Row row : rows) {
            snapshots.add(toSnapshot(row));
        }
        return snapshots;
    }

    /**
     * The snapshot, or null when the user has no snapshot with that id.
     */
    public Snapshot getSnapshot(UUID userId, UUID snapshotId) throws CassandraException {
        List<Row> rows = CassandraClient.execute("SELECT * FROM snapshots WHERE user_id = ? AND id = ?",
                userId, snapshotId);
        return rows.isEmpty() ? null : toSnapshot(rows.get(0));
    }

    /**
     * Appends the snapshot to the user's list and returns it as stored, with its new id.
     */
    public Snapshot createSnapshot(UUID userId, Snapshot snapshot) throws CassandraException {
        int position = 0;
        for (Row row : CassandraClient.execute("SELECT position FROM snapshots WHERE user_id = ?", userId)) {
            position = Math.max(position, row.getInt("position") + 1);
        }
        snapshot.setId(UUID.randomUUID());
        CassandraClient.execute("INSERT INTO snapshots (user_id, id, position, label, url) VALUES (?, ?, ?, ?, ?)",
                userId, snapshot.getId(), position, snapshot.getLabel(), snapshot.getUrl());
        return snapshot;
    }

    /**
     * Stores the snapshot's label and url.
     *
     * @throws NotFoundException if the user has no snapshot with the snapshot's id
     */
    public void updateSnapshot(UUID userId, Snapshot snapshot) throws CassandraException, NotFoundException {
        Row result = CassandraClient.execute("UPDATE snapshots SET label = ?, url = ? WHERE user_id = ? AND id = ? IF EXISTS",
                snapshot.getLabel(), snapshot.getUrl(), userId, snapshot.getId()).get(0);
        if (!result.getBoolean(0)) {
            throw new NotFoundException("Snapshot " + snapshot.getId() + " not found");
        }
    }

    /**
     * Moves the snapshot to the given index of the user's list.
     *
     * @throws IllegalArgumentException if the index is out of the list's range
     */
    public void moveSnapshot(UUID userId, UUID snapshotId, int index) throws CassandraException, NotFoundException {
        List<Snapshot> snapshots = getSnapshots(userId);
        Snapshot moved = snapshots == null ? null
                : snapshots.stream().filter(s -> s.getId().equals(snapshotId)).findFirst().orElse(null);
        if (moved == null) {
            throw new NotFoundException("Snapshot " + snapshotId + " not found");
        }
        if (index < 0 || index >= snapshots.size()) {
            throw new IllegalArgumentException("index must be from 0 to " + (snapshots.size() - 1));
        }
        snapshots.remove(moved);
        snapshots.add(index, moved);
        for (int position = 0; position < snapshots.size(); position++) {
            CassandraClient.execute("UPDATE snapshots SET position = ? WHERE user_id = ? AND id = ?",
                    position, userId, snapshots.get(position).getId());
        }
    }

    public void deleteSnapshot(UUID userId, UUID snapshotId) throws CassandraException {
        CassandraClient.execute("DELETE FROM snapshots WHERE user_id = ? AND id = ?", userId, snapshotId);
    }

    public void deleteAllSnapshots(UUID userId) throws CassandraException {
        CassandraClient.execute("DELETE FROM snapshots WHERE user_id = ?", userId);
    }

    private static Snapshot toSnapshot(Row row) {
        Snapshot snapshot = new Snapshot();
        snapshot.setId(row.getUuid("id"));
        snapshot.setLabel(row.getString("label"));
        snapshot.setUrl(row.getString("url"));
        return snapshot;
    }
}
