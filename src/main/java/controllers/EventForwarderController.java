/*
 * Manages event forwarders over HTTP: each handler parses its body into a forwarding request,
 * passes it with the caller from getUser to the shared EventForwarderProvider singleton, and turns
 * the outcome into a status code. Reads need VIEW on FORWARDING and changes need EDIT, with
 * testConnection allowed at VIEW. The two add handlers are also annotated to load
 * EventForwardingConfig and check MAX_LOG_FORWARDER_COUNT_LIMIT against their request type. Batch
 * operations report per-item failures through a multi-status response instead of an exception.
 */
package controllers;

import com.vmware.loginsight.aaa.vidm.commons.ResponseCode;
import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.limits.ConfigLoad;
import com.vmware.loginsight.api.limits.LimitsCheck;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.BatchConfigResponse;
import com.vmware.loginsight.api.providers.SuccessBody;
import com.vmware.loginsight.api.providers.forwarding.EventForwarderProvider;
import com.vmware.loginsight.api.providers.forwarding.EventForwarderRequest;
import com.vmware.loginsight.api.providers.forwarding.EventForwarderRequestBatch;
import com.vmware.loginsight.api.providers.forwarding.EventForwarderResetRequest;
import com.vmware.loginsight.config.EventForwardingConfig;
import com.vmware.loginsight.config.Limit;
import com.vmware.loginsight.rbac.Capability;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.TechPreview
@Authentication.Restriction(permission = "FORWARDING", access = Capability.Access.VIEW)
public class EventForwarderController extends APIController {
    /**
     * Obtained once when the class loads and shared by every request.
     */
    private static final EventForwarderProvider provider = EventForwarderProvider.getInstance();

    @Authentication.Restriction(permission = "FORWARDING", access = Capability.Access.VIEW)
    public Result getAll(boolean showDetails) throws ApiProvidersException {
        return ok(provider.getAll(showDetails));
    }

    @Authentication.Restriction(permission = "FORWARDING", access = Capability.Access.VIEW)
    public Result getById(String forwarderId, boolean showDetails) throws ApiProvidersException {
        return ok(provider.getById(forwarderId, showDetails));
    }

    /**
     * The limits check is declared with the batch request class here, while add declares the
     * single-request class.
     */
    @Authentication.Restriction(permission = "FORWARDING", access = Capability.Access.EDIT)
    @ConfigLoad(configClass = EventForwardingConfig.class)
    @LimitsCheck(requestClass = EventForwarderRequestBatch.class, limit = Limit.MAX_LOG_FORWARDER_COUNT_LIMIT)
    public Result addBatch(Http.Request request) throws ApiProvidersException {
        EventForwarderRequestBatch requestBatch = parseBody(request, EventForwarderRequestBatch.class);
        BatchConfigResponse response = provider.addBatch(requestBatch, getUser(request));
        // An empty multistatus list means every item succeeded, giving 201 with no body; any entry
        // turns the reply into the multi-status code with the full BatchConfigResponse as body.
        if (response.getMultistatus().isEmpty()) {
            return created();
        }
        return status(ResponseCode.MULTI_STATUS.getValue(), response);
    }

    @Authentication.Restriction(permission = "FORWARDING", access = Capability.Access.EDIT)
    @ConfigLoad(configClass = EventForwardingConfig.class)
    @LimitsCheck(requestClass = EventForwarderRequest.class, limit = Limit.MAX_LOG_FORWARDER_COUNT_LIMIT)
    public Result add(Http.Request request) throws ApiProvidersException {
        EventForwarderRequest eventForwarderRequest = parseBody(request, EventForwarderRequest.class);
        return created(provider.add(eventForwarderRequest, getUser(request)));
    }

    /**
     * edit and replace parse the same EventForwarderRequest and both answer 200; how the body is
     * applied is left to provider.edit versus provider.replace.
     */
    @Authentication.Restriction(permission = "FORWARDING", access = Capability.Access.EDIT)
    public Result edit(Http.Request request, String forwarderId) throws ApiProvidersException {
        EventForwarderRequest eventForwarderRequest = parseBody(request, EventForwarderRequest.class);
        return ok(provider.edit(forwarderId, eventForwarderRequest, getUser(request)));
    }

    @Authentication.Restriction(permission = "FORWARDING", access = Capability.Access.EDIT)
    public Result replace(Http.Request request, String forwarderId) throws ApiProvidersException {
        EventForwarderRequest eventForwarderRequest = parseBody(request, EventForwarderRequest.class);
        return ok(provider.replace(forwarderId, eventForwarderRequest, getUser(request)));
    }

    @Authentication.Restriction(permission = "FORWARDING", access = Capability.Access.EDIT)
    public Result resetStats(Http.Request request) throws ApiProvidersException {
        EventForwarderResetRequest resetRequest = parseBody(request, EventForwarderResetRequest.class);
        BatchConfigResponse response = provider.resetEventForwarderStats(resetRequest, getUser(request));
        // Mirrors addBatch: no multistatus entries gives 200 with a success message, otherwise the
        // multi-status code carries the per-item results.
        if (response.getMultistatus().isEmpty()) {
            return ok(new SuccessBody("Successfully reset event forwarding stats"));
        }
        return status(ResponseCode.MULTI_STATUS.getValue(), response);
    }

    @Authentication.Restriction(permission = "FORWARDING", access = Capability.Access.EDIT)
    public Result delete(Http.Request request, String forwarderId) throws ApiProvidersException {
        provider.delete(forwarderId, getUser(request));
        // 200 with an empty body; a missing id surfaces only as whatever the provider throws.
        return ok();
    }

    /**
     * Requires only VIEW; provider.test gets the parsed settings without a user, its result is not
     * used, and 200 is returned once it raises no exception.
     */
    @Authentication.Restriction(permission = "FORWARDING", access = Capability.Access.VIEW)
    public Result testConnection(Http.Request request) throws ApiProvidersException {
        EventForwarderRequest eventForwarderRequest = parseBody(request, EventForwarderRequest.class);
        provider.test(eventForwarderRequest);
        return ok();
    }
}
