/*
 * Manages the integration configuration that has no identifier through the shared VRopsProvider:
 * read, create, replace, update, delete and a connection test. Write actions add an edit
 * restriction on top of the class-level view access, while getConfiguration and testConnection
 * stay at view access. Every write and the test turn the provider's VRopsConfigResponse into one
 * readable message. It starts with a fixed success sentence, adds Info and Warning lines only when
 * those strings are non-empty, and is returned as a JSON object under the key message.
 */
package controllers;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.vrops.VRopsConfigResponse;
import com.vmware.loginsight.api.providers.vrops.VRopsProvider;
import com.vmware.loginsight.api.providers.vrops.VRopsRequest;
import com.vmware.loginsight.api.providers.vrops.VRopsResponse;
import com.vmware.loginsight.commons.json.JsonUtils;
import com.vmware.loginsight.rbac.Capability;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Supported
@Authentication.Restriction(permission = "VROPS_INTEGRATION" , access = Capability.Access.VIEW)
public class VRopsController extends APIController {

    private static final VRopsProvider provider = VRopsProvider.getInstance();
    /**
     * Inserted into every success message, so changing it changes all response texts at once.
     */
    private static final String OPS_PRODUCT_NAME = "VMware Aria Operations";

    public Result getConfiguration() throws ApiProvidersException {
        VRopsResponse response =  provider.getVropsConfiguration();
        // A null response is treated as nothing configured and answered with 204 and no body
        // rather than an error.
        if (response != null) {
            return ok(response);
        }
        return noContent();
    }

    @Authentication.Restriction(permission = "VROPS_INTEGRATION" , access = Capability.Access.EDIT)
    public Result addConfiguration(Http.Request request) throws ApiProvidersException {
        VRopsRequest vRopsRequest = parseBody(request, VRopsRequest.class);
        String responseMessage = "Successfully configured " + OPS_PRODUCT_NAME + " integration.";
        VRopsConfigResponse response = provider.addVropsConfiguration(vRopsRequest);
        // Example: info "x" and an empty warning give the success sentence, a newline, then "
        // Info: x". getInfo and getWarning are called directly, so the provider must return
        // non-null strings or this throws.
        if (!response.getInfo().isEmpty()) {
            responseMessage = responseMessage + "\n Info: " + response.getInfo();
        }
        if (!response.getWarning().isEmpty()) {
            responseMessage = responseMessage + "\n Warning: " + response.getWarning();
        }
        ObjectNode obj = JsonUtils.newObject();
        obj.put("message", responseMessage);
        // Creation answers 201, while replace, update and test answer 200 with the same message
        // shape.
        return created(obj);
    }

    @Authentication.Restriction(permission = "VROPS_INTEGRATION" , access = Capability.Access.EDIT)
    public Result replaceConfiguration(Http.Request request) throws ApiProvidersException {
        // Replace and update differ only in which provider method runs and in the wording; what
        // each one overwrites is decided by the provider.
        VRopsRequest vRopsRequest = parseBody(request, VRopsRequest.class);
        VRopsConfigResponse response = provider.replaceVropsConfiguration(vRopsRequest);
        String responseMessage = "Successfully replaced " + OPS_PRODUCT_NAME + " integration.";
        if (!response.getInfo().isEmpty()) {
            responseMessage = responseMessage + "\n Info: " + response.getInfo();
        }
        if (!response.getWarning().isEmpty()) {
            responseMessage = responseMessage + "\n Warning: " + response.getWarning();
        }
        ObjectNode obj = JsonUtils.newObject();
        obj.put("message", responseMessage);
        return ok(obj);
    }

    @Authentication.Restriction(permission = "VROPS_INTEGRATION" , access = Capability.Access.EDIT)
    public Result updateConfiguration(Http.Request request) throws ApiProvidersException {
        VRopsRequest vRopsRequest = parseBody(request, VRopsRequest.class);
        VRopsConfigResponse response = provider.updateVropsConfiguration(vRopsRequest);
        String responseMessage = "Successfully updated " + OPS_PRODUCT_NAME + " integration configuration.";
        if (!response.getInfo().isEmpty()) {
            responseMessage = responseMessage + "\n Info: " + response.getInfo();
        }
        if (!response.getWarning().isEmpty()) {
            responseMessage = responseMessage + "\n Warning: " + response.getWarning();
        }
        ObjectNode obj = JsonUtils.newObject();
        obj.put("message", responseMessage);
        return ok(obj);
    }

    @Authentication.Restriction(permission = "VROPS_INTEGRATION" , access = Capability.Access.EDIT)
    public Result deleteConfiguration() throws ApiProvidersException {
        // Delete reads no body and reports a fixed message with no Info or Warning lines.
        provider.deleteVropsConfiguration();
        ObjectNode obj = JsonUtils.newObject();
        obj.put("message", "Successfully removed " + OPS_PRODUCT_NAME + " integration configuration.");

        return ok(obj);
    }

    /**
     * No edit restriction here, so a caller with view access can test a candidate configuration.
     */
    public Result testConnection(Http.Request request) throws ApiProvidersException {
        VRopsRequest vRopsRequest = parseBody(request, VRopsRequest.class);
        String responseMessage = "Test Successful.";
        VRopsConfigResponse response = provider.testVRopsConnection(vRopsRequest);

        if (!response.getInfo().isEmpty()) {
            responseMessage = responseMessage + "\n Info: " + response.getInfo();
        }
        if (!response.getWarning().isEmpty()) {
            responseMessage = responseMessage + "\n Warning: " + response.getWarning();
        }
        ObjectNode obj = JsonUtils.newObject();
        obj.put("message", responseMessage);

        return ok(obj);
    }
}
