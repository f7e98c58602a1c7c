/*
 * Exposes shared dashboard URLs through a single SharedDashboardUrlProvider, passing the caller
 * from getUser wherever an operation depends on who makes it. Reads need view access to
 * SHARED_DASHBOARD_URLS and changes need edit access.
 */
package controllers;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.SuccessBody;
import com.vmware.loginsight.api.providers.sharedDashboard.SharedDashboardUrlProvider;
import com.vmware.loginsight.api.providers.sharedDashboard.SharedDashboardUrlRequest;
import com.vmware.loginsight.rbac.Capability;
import com.vmware.loginsight.rbac.RBACUser;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.TechPreview
@Authentication.Restriction(permission = "SHARED_DASHBOARD_URLS", access = Capability.Access.VIEW)
public class SharedDashboardUrlController extends APIController {
    /**
     * One provider instance from getInstance serves every request to this controller.
     */
    private static final SharedDashboardUrlProvider provider = SharedDashboardUrlProvider.getInstance();

    /**
     * Returns only the URLs the provider associates with the calling user, whereas
     * getAllSharedDashboardUrls returns them regardless of user.
     */
    public Result getSharedDashboardUrls(Http.Request request) throws ApiProvidersException {
        return ok(provider.getAllByUser(getUser(request)));
    }

    @Authentication.Restriction(permission = "SHARED_DASHBOARD_URLS", access = Capability.Access.VIEW)
    public Result getAllSharedDashboardUrls() throws ApiProvidersException {
        return ok(provider.getAllSharedDashboardUrls());
    }

    @Authentication.Restriction(permission = "SHARED_DASHBOARD_URLS", access = Capability.Access.VIEW)
    public Result getSharedDashboardUrl(String shortName) throws ApiProvidersException {
        return ok(provider.getSharedDashboardUrl(shortName));
    }

    @Authentication.Restriction(permission = "SHARED_DASHBOARD_URLS", access = Capability.Access.EDIT)
    public Result deleteSharedDashboardUrl(Http.Request request, String shortName) throws ApiProvidersException {
        // The caller is passed along so the provider can judge this user's right to delete the
        // entry; the success body is sent only if the call returns without throwing.
        provider.deleteSharedDashboardUrl(shortName, getUser(request));
        return ok(new SuccessBody("Shared Dashboard URL successfully deleted"));
    }

    @Authentication.Restriction(permission = "SHARED_DASHBOARD_URLS", access = Capability.Access.EDIT)
    public Result createSharedDashboardUrl(Http.Request request) throws ApiProvidersException {
        SharedDashboardUrlRequest sharedDashboardUrlRequest = parseBody(request, SharedDashboardUrlRequest.class);
        RBACUser executor = getUser(request);
        // When the body leaves out an owner, the owner defaults to the calling user's id; an
        // explicit owner id is kept as sent.
        if (sharedDashboardUrlRequest.getOwnerId() == null) {
            sharedDashboardUrlRequest.setOwnerId(executor.getId());
        }
        return ok(provider.createSharedDashboardUrl(sharedDashboardUrlRequest, executor));
    }

    @Authentication.Restriction(permission = "SHARED_DASHBOARD_URLS", access = Capability.Access.EDIT)
    public Result updateSharedDashboardUrl(Http.Request request, String shortName) throws ApiProvidersException {
        SharedDashboardUrlRequest sharedDashboardUrlRequest = parseBody(request, SharedDashboardUrlRequest.class);
        // The short name from the path selects the entry, and the parsed body and the caller go to
        // the provider together.
        return ok(provider.updateSharedDashboardUrl(shortName, sharedDashboardUrlRequest, getUser(request)));
    }
}
