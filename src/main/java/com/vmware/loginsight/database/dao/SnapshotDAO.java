/*
 * Stores each user's ordered list of snapshots.
 */
package com.vmware.loginsight.database.dao;

import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.commons.exceptions.NotFoundException;
import com.vmware.loginsight.commons.snapshots.Snapshot;

import java.util.List;
import java.util.UUID;

public class SnapshotDAO {

    /**
     * The user's snapshots in order, or null when the user has none stored.
     */
    public List<Snapshot> getSnapshots(UUID userId) throws CassandraException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * The snapshot, or null when the user has no snapshot with that id.
     */
    public Snapshot getSnapshot(UUID userId, UUID snapshotId) throws CassandraException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Appends the snapshot to the user's list and returns it as stored, with its new id.
     */
    public Snapshot createSnapshot(UUID userId, Snapshot snapshot) throws CassandraException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public void updateSnapshot(UUID userId, Snapshot snapshot) throws CassandraException, NotFoundException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Moves the snapshot to the given index of the user's list.
     *
     * @throws IllegalArgumentException if the index is out of the list's range
     */
    public void moveSnapshot(UUID userId, UUID snapshotId, int index) throws CassandraException, NotFoundException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public void deleteSnapshot(UUID userId, UUID snapshotId) throws CassandraException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public void deleteAllSnapshots(UUID userId) throws CassandraException {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
