/*
 * Manages each user's saved snapshots, each with a label and a URL, stored through SnapshotDAO:
 * list, create, update, reorder and delete. Most operations come in pairs. A ForUser variant takes
 * a user id from the path and first checks isSelfOrSuperAdmin, while the plain variant uses the
 * caller's own id; both then run the shared Impl method. Cassandra failures become internal errors
 * and missing snapshots become 404. Creates, updates and deletes are written to the audit log
 * under the calling user, and results are wrapped in SnapshotResponse.
 */
package controllers;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.AuditLogger;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.commons.StringUtils;
import com.vmware.loginsight.commons.exceptions.NotFoundException;
import com.vmware.loginsight.commons.snapshots.Snapshot;
import com.vmware.loginsight.database.dao.RBACUserDAO;
import com.vmware.loginsight.database.dao.SnapshotDAO;
import com.vmware.loginsight.rbac.Capability;
import com.vmware.loginsight.rbac.RBACException;
import com.vmware.loginsight.rbac.RBACGroup;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.TechPreview
@Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.VIEW)
public class SnapshotsController extends APIController {
    /**
     * Static instances shared by all requests to this controller.
     */
    private static final AuditLogger auditLogger = new AuditLogger();
    private static final SnapshotDAO DAO = new SnapshotDAO();

    /**
     * Answers unauthorized when the caller asks for another user's snapshots without being a super
     * admin.
     */
    public Result getSnapshotsForUser(Http.Request request, UUID userId) throws ApiProvidersException {
        if (!isSelfOrSuperAdmin(request, userId)) {
            return unauthorized();
        }
        return getSnapshotsForUserImpl(userId);
    }

    public Result getSnapshots(Http.Request request) throws ApiProvidersException {
        return getSnapshotsForUserImpl(getUser(request).getId());
    }

    /**
     * A null list from the DAO is reported as 404, while an empty list is returned normally with
     * 200. The list goes in the snapshots field, and snapshot stays unset.
     */
    private Result getSnapshotsForUserImpl(UUID userId) throws ApiProvidersException {
        List<Snapshot> snapshots;
        try {
            snapshots = DAO.getSnapshots(userId);
        } catch (CassandraException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
        if (snapshots == null) {
            return notFound();
        }

        SnapshotResponse response = new SnapshotResponse();
        response.snapshots = snapshots;
        return ok(response);
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.EDIT)
    public Result createSnapshotForUser(Http.Request request, UUID userId) throws ApiProvidersException {
        if (!isSelfOrSuperAdmin(request, userId)) {
            return unauthorized();
        }
        return createSnapshotForUserImpl(request, userId);
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.EDIT)
    public Result createSnapshot(Http.Request request) throws ApiProvidersException {
        return createSnapshotForUserImpl(request, getUser(request).getId());
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.EDIT)
    public Result createSnapshotForUserImpl(Http.Request request, UUID userId) throws ApiProvidersException {
        // The owner is the userId passed to this method; nothing in the body selects it.
        SnapshotRequest reqSnapshot = parseBody(request, SnapshotRequest.class);
        Snapshot snapshot = Snapshot.fromJson(reqSnapshot.snapshot);
        // A snapshot without a URL is rejected with 400 before anything is stored.
        if (StringUtils.empty(snapshot.getUrl())) {
            return badRequest();
        }

        try {
            // The DAO's returned snapshot replaces the parsed one, so the audit label and the
            // response reflect what was stored.
            snapshot = DAO.createSnapshot(userId, snapshot);
        } catch (CassandraException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }

        auditLogger.logAudit("Created snapshot '" + snapshot.getLabel() + "'", getUser(request));

        SnapshotResponse response = new SnapshotResponse();
        response.snapshot = snapshot;
        // Creation answers 201 with the new snapshot in the snapshot field.
        return created(response);
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.EDIT)
    public Result updateSnapshotForUser(Http.Request request, UUID userId, UUID snapshotId) throws ApiProvidersException {
        if (!isSelfOrSuperAdmin(request, userId)) {
            return unauthorized();
        }
        return updateSnapshotForUserImpl(request, userId, snapshotId);
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.EDIT)
    public Result updateSnapshot(Http.Request request, UUID snapshotId) throws ApiProvidersException {
        return updateSnapshotForUserImpl(request, getUser(request).getId(), snapshotId);
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.EDIT)
    public Result updateSnapshotForUserImpl(Http.Request request, UUID userId, UUID snapshotId) throws ApiProvidersException {
        try {
            // The stored snapshot is loaded first, and the request acts as a partial update onto
            // it: a null label or URL in the body keeps the stored value.
            Snapshot snapshot = DAO.getSnapshot(userId, snapshotId);
            SnapshotRequest reqSnapshot = parseBody(request, SnapshotRequest.class);
            if (snapshot == null) {
                return notFound();
            }
            Snapshot newSnapshot = Snapshot.fromJson(reqSnapshot.snapshot);
            String message = "Updated snapshot '" + newSnapshot.getLabel() + "'";
            // The label changes only when a non-null, different label is sent. For a stored 'A'
            // and a sent 'B', the audit message reads Updated snapshot 'B'. Name changed from 'A'.
            if (newSnapshot.getLabel() != null && !newSnapshot.getLabel().equals(snapshot.getLabel())) {
                message += ". Name changed from '" + snapshot.getLabel() + "'";
                snapshot.setLabel(newSnapshot.getLabel());
            }

            if (newSnapshot.getUrl() != null) {
                snapshot.setUrl(newSnapshot.getUrl());
            }

            auditLogger.logAudit(message, getUser(request));

            // The merged stored snapshot, not the raw request, is written back and returned.
            DAO.updateSnapshot(userId, snapshot);
            SnapshotResponse response = new SnapshotResponse();
            response.snapshot = snapshot;
            return ok(response);
        } catch (CassandraException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        } catch (NotFoundException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND, e.getMessage());
        }
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.EDIT)
    public Result updateSnapshotPositionForUser(Http.Request request, UUID userId, UUID snapshotId) throws ApiProvidersException {
        if (!isSelfOrSuperAdmin(request, userId)) {
            return unauthorized();
        }
        return updateSnapshotPositionForUserImpl(request, userId, snapshotId);
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.EDIT)
    public Result updateSnapshotPosition(Http.Request request, UUID snapshotId) throws ApiProvidersException {
        return updateSnapshotPositionForUserImpl(request, getUser(request).getId(), snapshotId);
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.EDIT)
    public Result updateSnapshotPositionForUserImpl(Http.Request request, UUID userId, UUID snapshotId) throws ApiProvidersException {
        SnapshotPositionRequest positionRequest = parseBody(request, SnapshotPositionRequest.class);

        try {
            DAO.moveSnapshot(userId, snapshotId, positionRequest.index);
        } catch (CassandraException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, e.getMessage());
        } catch (NotFoundException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND, e.getMessage());
        }

        return ok();
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.EDIT)
    public Result deleteSnapshotForUser(Http.Request request, UUID userId, UUID snapshotId) throws ApiProvidersException {
        if (!isSelfOrSuperAdmin(request, userId)) {
            return unauthorized();
        }
        return deleteSnapshotForUserImpl(request, userId, snapshotId);
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.EDIT)
    public Result deleteSnapshot(Http.Request request, UUID snapshotId) throws ApiProvidersException {
        return deleteSnapshotForUserImpl(request, getUser(request).getId(), snapshotId);
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.EDIT)
    public Result deleteSnapshotForUserImpl(Http.Request request, UUID userId, UUID snapshotId) throws ApiProvidersException {
        try {
            // The label is read before deletion so the audit message can still name the snapshot,
            // and the audit entry is written only after the delete succeeds.
            Snapshot snapshot = DAO.getSnapshot(userId, snapshotId);
            if (snapshot == null) {
                return notFound();
            }
            String message = "Deleted snapshot '" + snapshot.getLabel() + "'";
            DAO.deleteSnapshot(userId, snapshotId);

            auditLogger.logAudit(message, getUser(request));
        } catch (CassandraException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
        return ok();
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.EDIT)
    public Result deleteAllSnapshotsForUser(Http.Request request, UUID userId) throws ApiProvidersException {
        RBACUserDAO userDao = new RBACUserDAO();

        RBACUser rbacUser;
        try {
            rbacUser = userDao.getUser(userId);
        } catch (CassandraException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }

        if (rbacUser == null) {
            return notFound();
        }

        // If another user makes a call, we require them to be a super admin.
        RBACUser activeUser = getUser(request);
        if (!activeUser.getId().equals(userId)) {
            HashSet<RBACGroup> activeUsersRoles;
            try {
                activeUsersRoles = new HashSet<>(activeUser.getGroups());
            } catch (RBACException e) {
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
            }

            // One group with the super admin role is enough; the first match only serves as a
            // yes-or-no answer.
            RBACGroup superAdminRole = activeUsersRoles.stream()
                    .filter(g -> g.isSuperAdminRole())
                    .findFirst()
                    .orElse(null);
            if (superAdminRole == null) {
                return unauthorized();
            }
        }

        return deleteAllSnapshotsForUserImpl(request, userId);
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.EDIT)
    public Result deleteAllSnapshots(Http.Request request) throws ApiProvidersException {
        // Goes through deleteAllSnapshotsForUser with the caller's own id, so the user lookup
        // still runs, but the super admin test is passed over because the ids match.
        return deleteAllSnapshotsForUser(request, getUser(request).getId());
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.EDIT)
    public Result deleteAllSnapshotsForUserImpl(Http.Request request, UUID userId) throws ApiProvidersException {
        try {
            // Removes every snapshot of the user with one audit entry under the caller, even when
            // an admin clears another user's list.
            DAO.deleteAllSnapshots(userId);
            auditLogger.logAudit("Deleted all snapshots", getUser(request));
        } catch (CassandraException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
        return ok();
    }

    // Another user's snapshots are open only to a super admin.
    private static boolean isSelfOrSuperAdmin(Http.Request request, UUID userId) throws ApiProvidersException {
        // True when the caller is the target user; otherwise the caller's groups are searched for
        // a super admin role, and a failure reading the groups becomes an internal error.
        RBACUser activeUser = getUser(request);
        try {
            return activeUser.getId().equals(userId) || activeUser.getGroups().stream().anyMatch(RBACGroup::isSuperAdminRole);
        } catch (RBACException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    /**
     * Body for create and update: a JSON object that Snapshot.fromJson turns into a Snapshot.
     */
    public static class SnapshotRequest {
        public ObjectNode snapshot;
    }

    /**
     * Body for a move: the target position handed to the DAO.
     */
    public static class SnapshotPositionRequest {
        int index;
    }

    /**
     * List calls fill snapshots and create and update fill snapshot; the other field is left null.
     */
    public static class SnapshotResponse {
        public List<Snapshot> snapshots;
        public Snapshot snapshot;
    }
}
