/*
 * Adds or updates a vSphere integration configuration through the shared VsphereProvider. It does
 * not extend APIController, so it calls parseBody, created and ok as static methods of that class.
 * The class-level VSPHERE_INTEGRATION VIEW restriction applies to both actions, and each also
 * declares EDIT.
 */
package controllers.v2;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.vsphere.VSphereRequest;
import com.vmware.loginsight.api.v2.providers.vSphere.VsphereProvider;
import com.vmware.loginsight.api.v2.providers.vSphere.VsphereResponse;
import com.vmware.loginsight.rbac.Capability;

import controllers.APIController;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@Authentication.Restriction(permission = "VSPHERE_INTEGRATION", access = Capability.Access.VIEW)
@LifeCycle.Supported
public class VSphereController {
    private static final VsphereProvider provider = VsphereProvider.getInstance();

    @Authentication.Restriction(permission = "VSPHERE_INTEGRATION", access = Capability.Access.EDIT)
    public Result addConfiguration(Http.Request request, boolean showDetails) throws ApiProvidersException {
        // With the Raw parser set on the class, parseBody does the work of turning the body into a
        // VSphereRequest.
        VSphereRequest vSphereRequest = APIController.parseBody(request, VSphereRequest.class);

        VsphereResponse response = provider.addConfiguration(vSphereRequest, showDetails);

        // Adding answers 201 Created, updating answers 200.
        return APIController.created(response);
    }

    @Authentication.Restriction(permission = "VSPHERE_INTEGRATION", access = Capability.Access.EDIT)
    public Result updateConfiguration(Http.Request request, String identifier, boolean showDetails) throws ApiProvidersException {
        VSphereRequest vSphereRequest = APIController.parseBody(request, VSphereRequest.class);

        // The identifier path value selects which configuration the provider updates, together
        // with the body and showDetails.
        VsphereResponse response = provider.updateConfiguration(vSphereRequest, identifier, showDetails);

        return APIController.ok(response);
    }
}
