/*
 * Serves REST endpoints for RBAC users. Each one passes its parsed body or path values to an
 * RBACUsersProvider instance and wraps the result. The read endpoints rely on the class-level view
 * restriction, while create, password, update and delete require ACCESS_CONTROL edit access.
 */
package controllers;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.rbac.RBACRequest;
import com.vmware.loginsight.api.providers.rbac.RBACUsersProvider;
import com.vmware.loginsight.rbac.Capability;

import java.util.UUID;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.TechPreview
@Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.VIEW)
public class UsersController extends APIController {

    /**
     * Fetched once when the class is initialised and shared by all requests through this static
     * field.
     */
    private static final RBACUsersProvider provider = RBACUsersProvider.getInstance();

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result createUser(Http.Request request) throws ApiProvidersException {
        RBACRequest.UpsertUserRequest upsertUserRequest = parseBody(request, RBACRequest.UpsertUserRequest.class);
        // Answers 201 Created with whatever createUser returns.
        return created(provider.createUser(upsertUserRequest));
    }

    /**
     * type and showDetails pass straight through to the provider.
     */
    public Result getAll(String type, boolean showDetails) throws ApiProvidersException {
        return ok(provider.getUsers(type, showDetails));
    }

    public Result getUser(UUID userId, boolean showDetails) throws ApiProvidersException {
        return ok(provider.getUser(userId, showDetails));
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result updatePassword(Http.Request request, UUID userId) throws ApiProvidersException {
        RBACRequest.UpdatePasswordRequest updatePasswordRequest = parseBody(request, RBACRequest.UpdatePasswordRequest.class);
        // A successful password change answers an empty 200; nothing from the request is echoed
        // back.
        provider.updatePassword(userId, updatePasswordRequest);
        return ok();
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result updateUser(Http.Request request, UUID userId) throws ApiProvidersException {
        RBACRequest.UpsertUserRequest upsertUserRequest = parseBody(request, RBACRequest.UpsertUserRequest.class);
        // getUser(request) resolves to the inherited overload that takes the request, not to this
        // class's getUser(UUID, boolean) endpoint. Its result goes to the provider along with the
        // target id.
        return ok(provider.updateUser(userId, upsertUserRequest, getUser(request)));
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result deleteUser(Http.Request request, UUID userId) throws ApiProvidersException {
        // As in updateUser, the result of the inherited getUser(request) goes to the provider with
        // the id; success answers an empty 200.
        provider.deleteUser(userId, getUser(request));
        return ok();
    }
}
