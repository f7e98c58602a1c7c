/*
 * Lets any authenticated user read or change their own email and password; the target account is
 * always the caller's id from getUser, never a path value.
 */
package controllers.v2;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.rbac.RBACRequest;
import com.vmware.loginsight.api.providers.rbac.RBACUsersProvider;
import com.vmware.loginsight.rbac.RBACUser;

import controllers.APIController;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.TechPreview
public class UserSettingsController extends APIController {
    private static final RBACUsersProvider provider = RBACUsersProvider.getInstance();

    @Authentication.Authenticated
    public Result getUserSettings(Http.Request request, boolean showDetails) throws ApiProvidersException {
        // showDetails is passed straight to the provider together with the caller's id.
        return ok(provider.getUser(getUser(request).getId(), showDetails));
    }

    @Authentication.Authenticated
    public Result updateUserSettings(Http.Request request) throws ApiProvidersException {
        RBACRequest.UpdateUserSettingsRequest settingsRequest = parseBody(request, RBACRequest.UpdateUserSettingsRequest.class);
        // Only email and password are copied into a fresh upsert request; no other field is set
        // here.
        RBACRequest.UpsertUserRequest upsertUserRequest = new RBACRequest.UpsertUserRequest();
        upsertUserRequest.setEmail(settingsRequest.getEmail());
        upsertUserRequest.setPassword(settingsRequest.getPassword());
        RBACUser user = getUser(request);
        // The same user is both the account updated and the acting user.
        return ok(provider.updateUser(user.getId(), upsertUserRequest, user));
    }
}
