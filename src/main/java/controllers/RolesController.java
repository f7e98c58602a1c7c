/*
 * Exposes access-control roles over HTTP, covering listing, reading, creating, updating and
 * deleting roles, and reading or changing a role's users, capabilities and data sets. Each handler
 * parses a typed RBACRequest body when one is needed and passes it with the path UUID to the
 * shared RBACRolesProvider singleton. The provider's result becomes the response body. Reads rely
 * on the class-level VIEW restriction on ACCESS_CONTROL, while every handler that changes data
 * declares EDIT.
 */
package controllers;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.rbac.RBACRequest;
import com.vmware.loginsight.api.providers.rbac.RBACRolesProvider;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.rbac.Capability;
import com.vmware.loginsight.rbac.RBACException;

import java.util.UUID;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.TechPreview
@Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.VIEW)
public class RolesController extends APIController {

    /**
     * Obtained once at class initialization and shared by all requests.
     */
    private static final RBACRolesProvider provider = RBACRolesProvider.getInstance();

    public Result getAll() throws ApiProvidersException {
        return ok(provider.getAllRoles());
    }

    /**
     * The id is already a UUID by the time this method is entered, so the string conversion
     * happens before any handler code runs.
     */
    public Result getRole(UUID roleId) throws ApiProvidersException {
        return ok(provider.getRole(roleId));
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result updateRole(Http.Request request, UUID roleId) throws ApiProvidersException {
        RBACRequest.UpsertRoleRequest upsertRoleRequest = parseBody(request, RBACRequest.UpsertRoleRequest.class);
        // Create and update share UpsertRoleRequest; here the path id picks the role, and the
        // acting user is passed along with the body.
        return ok(provider.updateRole(roleId, upsertRoleRequest, getUser(request)));
    }

    public Result getUsers(UUID roleId) throws ApiProvidersException {
        return ok(provider.getUsers(roleId));
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result updateUsers(Http.Request request, UUID roleId) throws ApiProvidersException {
        RBACRequest.UpdateRoleUsersRequest updateRoleUsersRequest = parseBody(request, RBACRequest.UpdateRoleUsersRequest.class);
        // Unlike role upsert and delete, the user, capability and data-set changes do not pass the
        // acting user to the provider.
        return ok(provider.updateUsers(roleId, updateRoleUsersRequest));
    }

    public Result getCapabilities(UUID groupId) throws ApiProvidersException {
        return ok(provider.getCapabilities(groupId));
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result setCapabilities(Http.Request request, UUID roleId) throws ApiProvidersException {
        RBACRequest.SetCapabilitiesRequest setCapabilitiesRequest = parseBody(request, RBACRequest.SetCapabilitiesRequest.class);
        // The set and update forms take different request types and call separate provider
        // methods, each returning its result as the body.
        return ok(provider.setCapabilities(roleId, setCapabilitiesRequest));
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result updateCapabilities(Http.Request request, UUID roleId) throws CassandraException, RBACException, MissingConfigurationException, ApiProvidersException {
        RBACRequest.UpdateCapabilitiesRequest updateCapabilitiesRequest = parseBody(request, RBACRequest.UpdateCapabilitiesRequest.class);
        return ok(provider.updateCapabilities(roleId, updateCapabilitiesRequest));
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result createRole(Http.Request request) throws ApiProvidersException {
        RBACRequest.UpsertRoleRequest upsertRoleRequest = parseBody(request, RBACRequest.UpsertRoleRequest.class);
        // Answers with Play's created, status 201, carrying the provider's result, where the other
        // handlers use 200.
        return created(provider.createRole(upsertRoleRequest, getUser(request)));
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result deleteRole(Http.Request request, UUID roleId) throws ApiProvidersException {
        provider.deleteRole(roleId, getUser(request));
        // A successful delete answers with an empty 200, and the removed role is not returned.
        return ok();
    }

    public Result getDataSets(UUID roleId) throws ApiProvidersException {
        return ok(provider.getDataSets(roleId));
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result setDataSets(Http.Request request, UUID roleId) throws ApiProvidersException {
        RBACRequest.SetDataSetsRequest setDataSetsRequest = parseBody(request, RBACRequest.SetDataSetsRequest.class);
        return ok(provider.setDataSets(roleId, setDataSetsRequest));
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result updateDataSets(Http.Request request, UUID roleId) throws ApiProvidersException {
        RBACRequest.UpdateDataSetsRequest updateDataSetsRequest = parseBody(request, RBACRequest.UpdateDataSetsRequest.class);
        // The role id comes from the path and the data-set change from the body; the provider's
        // result is returned as is.
        return ok(provider.updateDataSets(roleId, updateDataSetsRequest));
    }
}
