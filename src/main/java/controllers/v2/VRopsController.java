/*
 * Adds, replaces or updates the Operations integration configuration. Each action needs
 * VROPS_INTEGRATION edit rights, parses a VRopsRequest from the body and passes it with the
 * showDetails flag to the shared VRopsProvider. No user is passed along, and the class sets no
 * body parser of its own.
 */
package controllers.v2;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.vrops.VRopsRequest;
import com.vmware.loginsight.api.v2.providers.vrops.VRopsProvider;
import com.vmware.loginsight.api.v2.providers.vrops.VRopsResponse;
import com.vmware.loginsight.rbac.Capability;

import controllers.APIController;

import play.mvc.Http;
import play.mvc.Result;

public class VRopsController extends APIController {
    /**
     * One provider instance serves all requests.
     */
    private static final VRopsProvider provider = VRopsProvider.getInstance();

    @Authentication.Restriction(permission = "VROPS_INTEGRATION", access = Capability.Access.EDIT)
    public Result addConfiguration(Http.Request request, boolean showDetails) throws ApiProvidersException {
        VRopsRequest vRopsRequest = parseBody(request, VRopsRequest.class);
        VRopsResponse response = provider.addVropsConfiguration(vRopsRequest, showDetails);
        // Adding answers 201 Created; replace and update answer 200.
        return created(response);
    }

    @Authentication.Restriction(permission = "VROPS_INTEGRATION", access = Capability.Access.EDIT)
    public Result replaceConfiguration(Http.Request request, boolean showDetails) throws ApiProvidersException {
        VRopsRequest vRopsRequest = parseBody(request, VRopsRequest.class);
        // Replace and update share one request shape and differ only in which provider method
        // handles it.
        VRopsResponse response = provider.replaceVropsConfiguration(vRopsRequest, showDetails);
        return ok(response);
    }

    @Authentication.Restriction(permission = "VROPS_INTEGRATION", access = Capability.Access.EDIT)
    public Result updateConfiguration(Http.Request request, boolean showDetails) throws ApiProvidersException {
        VRopsRequest vRopsRequest = parseBody(request, VRopsRequest.class);
        VRopsResponse response = provider.updateVropsConfiguration(vRopsRequest, showDetails);
        return ok(response);
    }
}
