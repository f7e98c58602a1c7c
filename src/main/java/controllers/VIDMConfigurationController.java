/*
 * Reads and changes the VIDM authentication configuration through the shared VIDMProvider
 * singleton. The class-level restriction gives view access to the read actions. config, its
 * deprecated alias and testVIDM raise the requirement to edit access and pass the parsed
 * VIDMConfigRequest with the calling user to the provider. The deprecated actions only forward to
 * their supported counterparts, so both routes behave identically.
 */
package controllers;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.vidm.VIDMConfigRequest;
import com.vmware.loginsight.api.providers.vidm.VIDMProvider;
import com.vmware.loginsight.rbac.Capability;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Supported
@Authentication.Restriction(permission = "AUTHENTICATION_CONFIG" , access = Capability.Access.VIEW)
public class VIDMConfigurationController extends APIController {

    private static final VIDMProvider vidmProvider = VIDMProvider.getInstance();

    public Result getVIDMConfig() throws ApiProvidersException {
        return ok(vidmProvider.getVIDMConfig());
    }

    /**
     * Method-level edit restriction takes the place of the class-level view access for this write.
     */
    @Authentication.Restriction(permission = "AUTHENTICATION_CONFIG" , access = Capability.Access.EDIT)
    public Result config(Http.Request request) throws ApiProvidersException {
        VIDMConfigRequest req = parseBody(request, VIDMConfigRequest.class);
        vidmProvider.configure(req, getUser(request));
        // Success is an empty 200; any provider failure surfaces only as the thrown
        // ApiProvidersException.
        return ok();
    }

    /**
     * Restates the edit restriction that config carries, so the deprecated route demands the same
     * access as the supported one.
     */
    @Authentication.Restriction(permission = "AUTHENTICATION_CONFIG" , access = Capability.Access.EDIT)
    @LifeCycle.Deprecated
    public Result configDeprecated(Http.Request request) throws ApiProvidersException {
        return config(request);
    }

    public Result getStatus() throws ApiProvidersException {
        return ok(vidmProvider.getState());
    }

    @LifeCycle.Deprecated
    public Result getStatusDeprecated() throws ApiProvidersException {
        return getStatus();
    }

    @Authentication.Restriction(permission = "AUTHENTICATION_CONFIG" , access = Capability.Access.EDIT)
    public Result testVIDM(Http.Request request) throws ApiProvidersException {
        VIDMConfigRequest req = parseBody(request, VIDMConfigRequest.class);
        // Takes the same request shape as config, but calls the provider's testConnection instead
        // of configure, reporting success as an empty 200.
        vidmProvider.testConnection(req, getUser(request));
        return ok();
    }
}
