/*
 * Answers every cloud forwarder route with HTTP 410 and a fixed deprecation message, ignoring the
 * request and any forwarder id. It extends APIController and uses the inherited status helper.
 * VIEW on CLOUD_INTEGRATION is required at class level, while create, update and delete each
 * demand EDIT instead.
 */
package controllers;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.rbac.Capability;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.TechPreview
@Authentication.Restriction(permission = "CLOUD_INTEGRATION", access = Capability.Access.VIEW)
public class CloudForwardersController extends APIController {

    /**
     * The body is never parsed, so even a malformed payload gets the 410.
     */
    @Authentication.Restriction(permission = "CLOUD_INTEGRATION", access = Capability.Access.EDIT)
    public Result create(Http.Request request) throws ApiProvidersException {
        return status(410, "This feature has been deprecated and is no longer available.");
    }

    @Authentication.Restriction(permission = "CLOUD_INTEGRATION", access = Capability.Access.VIEW)
    public Result getAll() throws ApiProvidersException {
        return status(410, "This feature has been deprecated and is no longer available.");
    }

    /**
     * The forwarderId is not looked up, so an unknown id also yields 410 rather than a not-found
     * response.
     */
    @Authentication.Restriction(permission = "CLOUD_INTEGRATION", access = Capability.Access.VIEW)
    public Result get(String forwarderId) throws ApiProvidersException {
        return status(410, "This feature has been deprecated and is no longer available.");
    }

    @Authentication.Restriction(permission = "CLOUD_INTEGRATION", access = Capability.Access.EDIT)
    public Result update(Http.Request request, String forwarderId) throws ApiProvidersException {
        return status(410, "This feature has been deprecated and is no longer available.");
    }

    @Authentication.Restriction(permission = "CLOUD_INTEGRATION", access = Capability.Access.EDIT)
    public Result delete(Http.Request request, String forwarderId) throws ApiProvidersException {
        return status(410, "This feature has been deprecated and is no longer available.");
    }
}
