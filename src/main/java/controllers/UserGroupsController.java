/*
 * Serves REST endpoints for directory user groups. Each one passes its path values or parsed body
 * to a UserGroupsProvider instance and wraps the result, and errors surface as
 * ApiProvidersException from parseBody or the provider. The class-level restriction gives the read
 * endpoints ACCESS_CONTROL view access, while add, delete and update override it with edit access.
 */
package controllers;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.rbac.RBACRequest;
import com.vmware.loginsight.api.providers.rbac.UserGroupsProvider;
import com.vmware.loginsight.rbac.Capability;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.TechPreview
@Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.VIEW)
public class UserGroupsController extends APIController {

    /**
     * Fetched once when the class is initialised and shared by all requests through this static
     * field.
     */
    private static final UserGroupsProvider provider = UserGroupsProvider.getInstance();

    public Result getAllUserGroups() throws ApiProvidersException {
        return ok(provider.getAllUserGroups());
    }

    public Result getUserGroups(String type) throws ApiProvidersException {
        return ok(provider.getUserGroups(type));
    }

    public Result getSpecificUserGroup(String type, String domain, String name) throws ApiProvidersException {
        return ok(provider.getSpecificUserGroup(type, domain, name));
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result addUserGroup(Http.Request request) throws ApiProvidersException {
        RBACRequest.UpsertDirectoryGroupRequest upsertDirectoryGroupRequest = parseBody(request, RBACRequest.UpsertDirectoryGroupRequest.class);
        // Answers 201 Created with whatever addUserGroup returns.
        return created(provider.addUserGroup(upsertDirectoryGroupRequest));
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result deleteUserGroup(String type, String domain, String name) throws ApiProvidersException {
        // Deletion answers an empty 200 once the provider returns; provider errors propagate
        // unchanged.
        provider.deleteUserGroup(type, domain, name);
        return ok();
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result updateUserGroup(Http.Request request, String type, String domain, String name) throws ApiProvidersException {
        RBACRequest.UpsertDirectoryGroupRequest upsertDirectoryGroupRequest = parseBody(request, RBACRequest.UpsertDirectoryGroupRequest.class);
        // The path values overwrite any provider, domain and name given in the body. The group
        // addressed by the URL is therefore the one that gets updated.
        upsertDirectoryGroupRequest.setProvider(type);
        upsertDirectoryGroupRequest.setDomain(domain);
        upsertDirectoryGroupRequest.setName(name);
        return ok(provider.updateUserGroup(upsertDirectoryGroupRequest));
    }
}
