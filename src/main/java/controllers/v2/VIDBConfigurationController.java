/*
 * Reads and changes the VIDB authentication configuration and runs connection tests, all through
 * the VIDBProvider singleton. The class-level AUTHENTICATION_CONFIG VIEW restriction covers
 * getConfig, while config and testConnection also require EDIT.
 */
package controllers.v2;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.vidb.VIDBProvider;
import com.vmware.loginsight.api.providers.vidb.request.VIDBConfigRequest;
import com.vmware.loginsight.api.providers.vidb.request.VIDBRequest;
import com.vmware.loginsight.rbac.Capability;

import controllers.APIController;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Supported
@Authentication.Restriction(permission = "AUTHENTICATION_CONFIG", access = Capability.Access.VIEW)
public class VIDBConfigurationController extends APIController {
    private static final VIDBProvider vidbProvider = VIDBProvider.getInstance();

    public Result getConfig() throws ApiProvidersException {
        return ok(vidbProvider.getVIDBConfig());
    }

    @Authentication.Restriction(permission = "AUTHENTICATION_CONFIG", access = Capability.Access.EDIT)
    public Result config(Http.Request request) throws ApiProvidersException {
        VIDBConfigRequest vidbConfigRequest = parseBody(request, VIDBConfigRequest.class);
        // configure receives the parsed request and the acting user; its result is the 200 body.
        return ok(vidbProvider.configure(vidbConfigRequest, getUser(request)));
    }

    @Authentication.Restriction(permission = "AUTHENTICATION_CONFIG", access = Capability.Access.EDIT)
    public Result testConnection(Http.Request request) throws ApiProvidersException {
        // The body is parsed as the plain VIDBRequest, not the config request type.
        VIDBRequest testConnectionRequest = parseBody(request, VIDBRequest.class);
        // The Result is built from the provider's value instead of going through ok(), so the
        // status is not fixed at 200 here.
        return new Result(vidbProvider.testConnection(testConnectionRequest, getUser(request)));
    }
}
