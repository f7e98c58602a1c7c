/*
 * Handles internal calls between cluster nodes. action parses a request, validates it and runs
 * either a node check or a restart through the shared InternalClusterProvider. The membership and
 * token handlers read the raw body bytes, deserialize a request object with
 * SerializationUtil.deserializeSecure, call the provider and send back the result as
 * Java-serialized bytes, while joinWithToken instead uses parseBody and returns its result through
 * ok. In these four handlers any exception becomes a 400 whose body is the exception message.
 */
package controllers;

import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ErrorBody;
import com.vmware.loginsight.api.providers.ValidationErrors;
import com.vmware.loginsight.api.providers.internal.InternalClusterProvider;
import com.vmware.loginsight.api.providers.internal.InternalClusterRequest;
import com.vmware.loginsight.commons.SerializationUtil;
import com.vmware.loginsight.commons.jointoken.JoinWithTokenRequest;
import com.vmware.loginsight.commons.jointoken.JoinWithTokenResult;
import com.vmware.loginsight.config.SecurityConfig;
import com.vmware.loginsight.daemon.protocol.commands.ApplyMembershipRequest;
import com.vmware.loginsight.daemon.protocol.commands.ApplyMembershipResult;
import com.vmware.loginsight.daemon.protocol.commands.SetConfigRequest;
import com.vmware.loginsight.daemon.protocol.commands.SetConfigResult;
import com.vmware.loginsight.daemon.protocol.commands.SetTokenRequest;
import com.vmware.loginsight.daemon.protocol.commands.SetTokenResult;
import com.vmware.loginsight.rbac.Capability;

import java.io.ByteArrayInputStream;

import org.apache.commons.lang3.SerializationUtils;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Internal
public class InternalClusterController extends APIController {
    /**
     * Public and static, so it is one instance shared with any code that reads
     * InternalClusterController.provider.
     */
    public final static InternalClusterProvider provider = InternalClusterProvider.getInstance();

    @Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.EDIT)
    public Result action(Http.Request request) throws ApiProvidersException {
        InternalClusterRequest internalClusterRequest = parseBody(request, InternalClusterRequest.class);
        ValidationErrors vErrors = internalClusterRequest.getValidationErrors();
        // Only a request without validation errors reaches the action switch.
        if (!vErrors.hasErrors()) {
            InternalClusterRequest.SupportedActions action = InternalClusterRequest.SupportedActions.getTypeByName(internalClusterRequest.getAction());
            switch (action) {
            case CHECK_NODE:
                return ok(provider.checkNode(internalClusterRequest));
            case RESTART:
                // RESTART returns 200 with an empty body once doRestart returns.
                provider.doRestart(internalClusterRequest);
                return ok();
            // An action name other than CHECK_NODE or RESTART leaves the switch and reaches the
            // BAD_REQUEST below, whose error list can then be empty since validation passed.
            default:
                break;
            }
        }
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                ErrorBody.ErrorCode.FIELD_ERROR, vErrors.getErrors(), "Incorrect request parameters.");
    }

    public Result applyMembership(Http.Request request) throws ApiProvidersException {
        try (ByteArrayInputStream is = new ByteArrayInputStream(request.body().asBytes().toArray())) {
            SecurityConfig securityConfig = APIConfigManager.getInstance().getSecurityConfig();
            // The legacy join path is refused before the body is deserialized whenever
            // getAllowLegacyJoin is false.
            if (!securityConfig.getAllowLegacyJoin()) {
                return badRequest("The token is required.");
            }
            ApplyMembershipResult result = provider.applyMembership(SerializationUtil.deserializeSecure(ApplyMembershipRequest.class, is));
            // The result is turned into a byte array with Commons Lang Java serialization.
            return ok(SerializationUtils.serialize(result));
        } catch(Exception e) {
            // Catching Exception turns provider and deserialization failures into 400 replies, so
            // the declared ApiProvidersException does not escape this method.
            return badRequest(e.getMessage());
        }
    }

    public Result joinWithToken(Http.Request request) throws ApiProvidersException {
        try {
            // Unlike its neighbours this request is read through parseBody and the result goes out
            // via ok as an object, not as serialized bytes.
            JoinWithTokenRequest joinRequest = parseBody(request, JoinWithTokenRequest.class);
            JoinWithTokenResult result = provider.joinWithToken(joinRequest);
            return ok(result);
        } catch(Exception e) {
            return badRequest(e.getMessage());
        }
    }

    public Result setToken(Http.Request request) throws ApiProvidersException {
        try (ByteArrayInputStream is = new ByteArrayInputStream(request.body().asBytes().toArray())) {
            SetTokenResult result = provider.setToken(SerializationUtil.deserializeSecure(SetTokenRequest.class, is));
            return ok(SerializationUtils.serialize(result));
        } catch(Exception e) {
            return badRequest(e.getMessage());
        }
    }

    public Result approveMembership(Http.Request request) throws ApiProvidersException {
        try (ByteArrayInputStream is = new ByteArrayInputStream(request.body().asBytes().toArray())) {
            // Deserializes a SetConfigRequest and answers with a serialized SetConfigResult.
            SetConfigResult result = provider.approveMembership(SerializationUtil.deserializeSecure(SetConfigRequest.class, is));
            return ok(SerializationUtils.serialize(result));
        } catch(Exception e) {
            return badRequest(e.getMessage());
        }
    }
}
