/*
 * Manages data sets: the event filters that limit what a role's users can see.
 */
package com.vmware.loginsight.api.providers.rbac;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.rbac.RBACDataSet;
import com.vmware.loginsight.rbac.RBACGroup;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Each operation runs its body through the inherited db helper and uses the inherited dao and
 * auditLogger.
 */
public class RBACDataSetsProvider extends RBACProvider {
    private static final RBACDataSetsProvider INSTANCE = new RBACDataSetsProvider();

    public static RBACDataSetsProvider getInstance() {
        return INSTANCE;
    }

    public Object getAllDataSets() throws ApiProvidersException {
        return Map.of("dataSets", db(() -> dao.getDataSets()));
    }

    public Object getDataSet(UUID dataSetId) throws ApiProvidersException {
        return db(() -> found(dao.getDataSet(dataSetId), "Data set", dataSetId));
    }

    public Object createDataSet(RBACRequest.UpsertDataSetRequest request, RBACUser actingUser)
            throws ApiProvidersException {
        // Creation requires a name; the description and filters are taken as given.
        return db(() -> save(new RBACDataSet(UUID.randomUUID(), required(request.name, "name"), request.description,
                request.filters), "Created", actingUser));
    }

    public Object updateDataSet(UUID dataSetId, RBACRequest.UpsertDataSetRequest request, RBACUser actingUser)
            throws ApiProvidersException {
        return db(() -> {
            // The stored data set is loaded through getDataSet, so an unknown id fails the same
            // way a read does. Each request field left null keeps its stored value, unlike
            // creation.
            RBACDataSet dataSet = (RBACDataSet) getDataSet(dataSetId);
            return save(new RBACDataSet(dataSetId, request.name == null ? dataSet.getName() : request.name,
                    request.description == null ? dataSet.getDescription() : request.description,
                    request.filters == null ? dataSet.getFilters() : request.filters), "Updated", actingUser);
        });
    }

    /** Deletes the data set and takes it from the roles holding it. */
    public void deleteDataSet(UUID dataSetId, RBACUser actingUser) throws ApiProvidersException {
        db(() -> {
            RBACDataSet dataSet = (RBACDataSet) getDataSet(dataSetId);
            // Roles are rewritten before the data set is deleted. Each role that holds the id is
            // saved again with the same name, description and capabilities, and with the id
            // removed from a copy of its set.
            for (RBACGroup role : dao.getRoles()) {
                if (role.getDataSetIds().contains(dataSetId)) {
                    Set<UUID> dataSetIds = new HashSet<>(role.getDataSetIds());
                    dataSetIds.remove(dataSetId);
                    saveRole(role, role.getName(), role.getDescription(), role.getCapabilities(), dataSetIds);
                }
            }
            dao.deleteDataSet(dataSetId);
            // The name comes from the copy loaded before the deletion.
            auditLogger.logAudit("Deleted data set '" + dataSet.getName() + "'", actingUser);
            return null;
        });
    }

    private RBACDataSet save(RBACDataSet dataSet, String action, RBACUser actingUser)
            throws CassandraException, ApiProvidersException {
        List<RBACDataSet.Filter> filters = dataSet.getFilters();
        // Every filter must name a field and an operator. The check runs before the write, so one
        // bad filter stops both the save and the audit entry.
        for (RBACDataSet.Filter filter : filters) {
            required(filter.getField(), "filters.field");
            required(filter.getOperator(), "filters.operator");
        }
        dao.saveDataSet(dataSet);
        auditLogger.logAudit(action + " data set '" + dataSet.getName() + "'", actingUser);
        return dataSet;
    }
}
