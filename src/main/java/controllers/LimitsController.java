/*
 * Reads and edits named limits through the LimitsProvider singleton. The class-level restriction
 * requires LIMITS view access, and edit raises this to edit access.
 */
package controllers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.limits.LimitsConfigResponse;
import com.vmware.loginsight.api.providers.limits.LimitsProvider;
import com.vmware.loginsight.api.providers.limits.LimitsRequestResponse;
import com.vmware.loginsight.commons.json.JsonUtils;
import com.vmware.loginsight.rbac.Capability;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.TechPreview
@Authentication.Restriction(permission = "LIMITS", access = Capability.Access.VIEW)
public class LimitsController extends APIController {

    private static final LimitsProvider provider = LimitsProvider.getInstance();

    public Result getAll() throws ApiProvidersException {
        ObjectNode limitsJson = JsonUtils.newObject();

        // The provider's list is converted to a Jackson ArrayNode and placed under a "limits" key,
        // so the body is an object like {"limits": [...]} rather than a bare array.
        limitsJson.set("limits", new ObjectMapper().convertValue(
                provider.getAll(), ArrayNode.class));
        return ok(limitsJson);
    }

    public Result getConfigByName(String limitName) throws ApiProvidersException {
        return ok(provider.getConfigByName(limitName));
    }

    @Authentication.Restriction(permission = "LIMITS", access = Capability.Access.EDIT)
    public Result edit(Http.Request request, String limitName) throws ApiProvidersException {
        LimitsRequestResponse limitsRequestResponse = parseBody(request, LimitsRequestResponse.class);
        String responseMessage = "Successfully updated the specified limit.";
        // The requesting user is passed with the parsed body and the limit name; the returned
        // response carries info and warning text.
        LimitsConfigResponse response = provider.edit(limitsRequestResponse, limitName, getUser(request));

        // Non-empty info and warning are appended on new lines after the success text, so warning
        // "X" yields "Successfully updated the specified limit.\n Warning: X". The reply is plain
        // text, not JSON.
        if (!response.getInfo().isEmpty())
            responseMessage = responseMessage + "\n Info: " + response.getInfo();

        if (!response.getWarning().isEmpty())
            responseMessage = responseMessage + "\n Warning: " + response.getWarning();

        return ok(responseMessage);
    }
}
