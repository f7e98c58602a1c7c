/*
 * Exposes three endpoints for Active Directory authentication settings, each handing its work to
 * one shared ADProvider. configAD and testAD read the body into an ADConfigRequest and pass it to
 * the provider together with the calling user. getAD returns the provider's current configuration
 * as JSON.
 */
package controllers;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ad.ADConfigRequest;
import com.vmware.loginsight.api.providers.ad.ADProvider;
import com.vmware.loginsight.rbac.Capability;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

/**
 * Controller to handle APIs for configuring AD authentication
 */
@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Supported
@Authentication.Restriction(permission = "AUTHENTICATION_CONFIG", access = Capability.Access.VIEW)
public class ADConfigurationController extends APIController {
    /**
     * One provider instance is fetched when the class loads and shared by all requests.
     */
    private static final ADProvider adProvider = ADProvider.getInstance();

    /**
     * Asks for EDIT access, stricter than the VIEW access on the class, which is all getAD relies
     * on.
     */
    @Authentication.Restriction(permission = "AUTHENTICATION_CONFIG", access = Capability.Access.EDIT)
    public Result configAD(Http.Request request) throws ApiProvidersException {
        // A body that is not valid JSON stops here with a BAD_REQUEST ApiProvidersException,
        // before the provider is called.
        ADConfigRequest adConfigRequest = parseBody(request, ADConfigRequest.class);
        adProvider.saveADAuthenticationConfig(adConfigRequest, getUser(request));
        return ok();
    }

    public Result getAD() throws ApiProvidersException {
        return ok(adProvider.getADAuthenticationConfig());
    }

    /**
     * Needs the same EDIT access as configAD, because the submitted settings reach the provider in
     * the same way.
     */
    @Authentication.Restriction(permission = "AUTHENTICATION_CONFIG", access = Capability.Access.EDIT)
    public Result testAD(Http.Request request) throws ApiProvidersException {
        ADConfigRequest adConfigRequest = parseBody(request, ADConfigRequest.class);
        adProvider.testADAuthenticationConfig(adConfigRequest, getUser(request));
        return ok();
    }

}
