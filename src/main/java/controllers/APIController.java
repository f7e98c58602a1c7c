/*
 * Base controller that shares one Jackson mapper for reading request bodies and writing JSON
 * responses. Bodies are read as JSON, text or raw bytes, with the charset taken from Content-Type.
 * They are then bound to request classes, and any failure becomes a logged BAD_REQUEST
 * ApiProvidersException. Response helpers set the JSON content type and a nosniff header and can
 * add timestamp and HMAC headers keyed by a session or user. Configuration sections are applied
 * in-process in test mode and otherwise sent as XML to the daemon over Thrift.
 */
package controllers;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.ApiUtils;
import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.RequestUtils;
import com.vmware.loginsight.api.Session;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ErrorBody;
import com.vmware.loginsight.commons.StringUtils;
import com.vmware.loginsight.config.AuthenticationConfig;
import com.vmware.loginsight.config.ConfigWriter;
import com.vmware.loginsight.config.IConfigSectionHandler;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.daemon.protocol.commands.DaemonCommands;
import com.vmware.loginsight.daemon.protocol.commands.SetConfigRequest;
import com.vmware.loginsight.daemon.protocol.commands.SetConfigResult;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.rbac.RBACUser;
import com.vmware.loginsight.services.ServiceName;
import com.vmware.loginsight.web.thrift.ThriftStubsRegistry;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;

public class APIController extends Controller {

    public enum AddHeadersAction {
        ADD_HEADERS, DONT_ADD_HEADERS
    }

    public enum LogAction {
        LOG, DONT_LOG
    }

    private static final Logger logger = CustomLogger.getLogger(APIController.class);

    /**
     * Set up once in the static block below and used both to parse and to write JSON. Changing its
     * settings changes every endpoint that extends this class.
     */
    protected static final ObjectMapper jsonMapper = new ObjectMapper();

    /**
     * Longest piece of a bad body that goes into the warning log. Longer bodies are cut to this
     * length and "..." is appended.
     */
    protected static final int BODY_MESSAGE_SIZE_FOR_LOG = 100;

    static {
        // Fields that are null are left out of the JSON written.
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Only fields, of any visibility, are detected, and getters, setters and creators are
        // ignored. Bound classes are therefore read and written through their fields alone.
        jsonMapper.setVisibilityChecker(jsonMapper.getSerializationConfig().getDefaultVisibilityChecker()
                                                  .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                                                  .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                                                  .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE)
                                                  .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                                                  .withCreatorVisibility(JsonAutoDetect.Visibility.NONE));
        // JSON properties that have no matching field are skipped instead of failing the request.
        jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // If parsing these literals fails, the error is only logged and both constants stay null.
        try {
            DEFAULT_JSON_SUCCESS = jsonMapper.readTree("{\"success\":true}");
            DEFAULT_JSON_FAILURE = jsonMapper.readTree("{\"success\":false}");
        } catch (IOException e) {
            logger.error("Failed to initialize JSON constants for success and failure.", e);
        }
    }

    /**
     * Has no initializer, so the value set in the static block above is kept.
     */
    public static JsonNode DEFAULT_JSON_SUCCESS;
    public static JsonNode DEFAULT_JSON_FAILURE;

    /**
     * When true, setConfig applies sections in this process instead of sending them to the daemon.
     */
    protected static boolean configTestMode = false;

    protected static RBACUser getUser(Http.Request request) {
        return Authentication.getAuthenticatedUser(request);
    }

    protected static Session getSession(Http.Request request) {
        return Authentication.getAuthenticatedSession(request);
    }

    public static JsonNode getJsonBody(Http.Request request) throws IOException {
        // asJson gives a tree only when Play has already parsed the body as JSON. Otherwise the
        // text is parsed with the shared mapper, which can throw IOException.
        JsonNode node = request.body().asJson(); // if content type set to application/json
        if (node == null) {
            node = jsonMapper.readTree(getStringBody(request));
        }
        return node;
    }

    public static byte[] getRawBody(Http.Request request) {
        return RequestUtils.getRawBody(request);
    }

    public static String getStringBody(Http.Request request) {
        // asText is tried first. If it gives null, the raw bytes are decoded with the charset that
        // ApiUtils finds in Content-Type, or with the platform default when it finds none.
        String body = request.body().asText();
        if(body == null) {
            final String charset = ApiUtils.parseCharset(request.header("Content-Type").orElse(null));
            body =  new String(getRawBody(request), (charset != null ? Charset.forName(charset) : Charset.defaultCharset()));
        }
        return body;
    }

    /**
     * Attempts to produce a request POJO by de-serializing the request body. If the request body resembles an empty JSON,
     * then an object constructed through attribute defaults will be returned.
     *
     * @param request The incoming request.
     * @param cls     The POJO class to serialize the request body to.
     * @param <T>     The class of the POJO object to de-serialize to.
     * @return A POJO object.
     * @throws ApiProvidersException
     */
    public static <T> T parseDefaultBody(Http.Request request, Class<T> cls) throws ApiProvidersException {
        // Any exception, including one from building the default instance, is turned into a
        // BAD_REQUEST ApiProvidersException.
        try {
            String strBody = getStringBody(request);
            // An empty body yields an instance built by the class's no-argument constructor, so
            // its fields keep their declared defaults.
            if (StringUtils.empty(strBody)) {
                // request body really is empty
                return cls.newInstance();
            } else {
                // The body is parsed once here, and the tree is handed to the private overload so
                // it is not read again.
                JsonNode node = jsonMapper.readTree(strBody);
                if (node == null || node.isMissingNode() || node.isObject() && node.size() == 0) {
                    // request body actually is empty JSON
                    return cls.newInstance();
                } else {
                    // parse normally
                    return parseBody(request, node, cls);
                }
            }
        } catch (ApiProvidersException e) {
            throw e;
        } catch (Exception e) {
            // newApiProviderException always throws, so the return below is never reached.
            newApiProviderException(request, e);
        }

        // this line shouldn't be reachable, but return null to make the compiler happy
        return null;
    }

    // Helper function to handle failure scenarios parsing JSON body
    public static <T> T parseBody(Http.Request request, Class<T> cls) throws ApiProvidersException {
        // validation if it is a JSON body.
        try {
            // convertValue maps the tree onto the target class's fields. A type mismatch fails
            // here and becomes a BAD_REQUEST, just like malformed JSON.
            return jsonMapper.convertValue(getJsonBody(request), cls);
        } catch (Exception e) {
            newApiProviderException(request, e);
        }

        // this line shouldn't be reachable, but return null to make the compiler happy
        return null;
    }

    // Helper function to handle failure scenarios parsing JSON body
    private static <T> T parseBody(Http.Request request, JsonNode rootNode, Class<T> cls) throws ApiProvidersException {
        // validation if it is a JSON body.
        try {
            return jsonMapper.convertValue(rootNode, cls);
        } catch (Exception e) {
            newApiProviderException(request, e);
        }

        // this line shouldn't be reachable, but return null to make the compiler happy
        return null;
    }

    // Helper function to throw an ApiProvidersException
    private static void newApiProviderException(Http.Request request, Exception e) throws ApiProvidersException {
        // if we can't parse the body as JSON, throw an exception
        HashMap<String, String> errorDetails = new HashMap<>();
        // The exception message goes to the client under "reason" and may be null.
        errorDetails.put("reason", e.getMessage());
        ErrorBody errorBody = new ErrorBody("Invalid request body.", ErrorBody.ErrorCode.JSON_FORMAT_ERROR, errorDetails);
        // The body is read again here only for logging.
        final String body = getStringBody(request);
        // For example, a 150-character body is logged as its first 100 characters plus "...",
        // while a body of 100 characters is logged whole.
        String logMsg = new StringBuilder()
                .append("Error ")
                .append("illFormedMessage=")
                .append(body.length() > BODY_MESSAGE_SIZE_FOR_LOG ? body.substring(0, BODY_MESSAGE_SIZE_FOR_LOG)
                        .concat("...") : body)
                .append(" clientIP=")
                .append(request.remoteAddress())
                .append(" details=")
                .append(errorBody.toString())
                .toString();
        logger.warn(logMsg);
        // Every parse failure gives the same BAD_REQUEST response with JSON_FORMAT_ERROR,
        // differing only in the reason.
        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, errorBody);
    }

    public static Result badRequest(String message) {
        return Results.badRequest(message);
    }

    public static Result ok(byte[] data) {
        // Raw bytes are sent as application/octet-stream and bypass the JSON mapper.
        return Results.ok(data).as("application/octet-stream");
    }

    public static Result ok(Object object) {
        return status(200, object);
    }

    public static Result created(Object object) {
        return status(201, object);
    }

    /**
     * The object goes through the shared mapper, so only its fields are written and null ones are
     * dropped. The response is then typed as UTF-8 JSON and carries a nosniff header.
     */
    public static Result status(int status, Object object) {
        return status(status, (JsonNode) jsonMapper.valueToTree(object))
                .as("application/json; charset=UTF-8")
                .withHeader("X-Content-Type-Options", "nosniff");
    }

    public Result internal(Http.Request request, Result result,
                              AddHeadersAction addHeadersAction,
                              LogAction logAction) {
        return lifeCycle(new LifeCycle.InternalAction(), request, result, addHeadersAction, logAction);
    }

    public Result techPreview(Http.Request request, Result result,
                              AddHeadersAction addHeadersAction,
                              LogAction logAction) {
        return lifeCycle(new LifeCycle.TechPreviewAction(), request, result, addHeadersAction, logAction);
    }

    public Result deprecated(Http.Request request, Result result,
                             AddHeadersAction addHeadersAction,
                             LogAction logAction) {
        return lifeCycle(new LifeCycle.DeprecatedAction(), request, result, addHeadersAction, logAction);
    }

    /**
     * The enum choices become the action's two flags before apply, so the action sees them when it
     * wraps the result.
     */
    protected Result lifeCycle(LifeCycle.LifeCycleAction<?> action,
                               Http.Request request, Result result,
                               AddHeadersAction addHeadersAction,
                               LogAction logAction) {
        action.addHeaders = addHeadersAction == AddHeadersAction.ADD_HEADERS;
        action.log = logAction == LogAction.LOG;
        return action.apply(request, result);
    }

    /**
     * Builds the string to sign from the timestamp followed by compact JSON. For timestamp "1000"
     * and body {"a":1} it gives 1000{"a":1}, and for a null tree it gives "1000null".
     */
    private static String createSignature(String timestamp, JsonNode json) {
        if (json == null) {
            return timestamp + "null"; // Used for null body
        } else {
            return timestamp + json.toString();
        }
    }

    /**
     * The HMAC is computed over the same tree that was written into the body, so a client can
     * recompute it from the timestamp header and the body.
     */
    protected Result sessionSignedStatus(Session session, int status, Object object) {
        JsonNode json = jsonMapper.valueToTree(object);
        Result r = status(status, json);
        try {
            // The timestamp is in whole seconds since the epoch.
            String timestamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
            String signature = createSignature(timestamp, json);

            // The session's life is extended by the configured timeout before it is serialized, so
            // the x-li-session-id header carries the extended session.
            session.extend(APIConfigManager.getInstance().getApiConfig().getSessionTimeout());
            r = r.withHeader("x-li-timestamp", timestamp).withHeader("x-li-session-id", session.serialize(APIConfigManager.getInstance().getApiConfig()));
            // A session without a key still gets the timestamp and session-id headers but no
            // x-li-hmac.
            if (session.getKey() != null) {
                r = r.withHeader("x-li-hmac", ApiUtils.calculateHmac(signature.getBytes(), session.getKey()));
            }
        } catch (Exception e) {
            logger.error("Unable to set response HMAC.", e);
            // Any failure replaces the whole response with a 500 carrying the message, or the
            // exception text when the message is null.
            r = internalServerError(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        return r;
    }

    /**
     * Signs with the user's API key instead of a session. It always adds both the timestamp and
     * HMAC headers and adds no session headers.
     */
    protected Result userSignedStatus(RBACUser user, int status, Object object) {
        JsonNode json = jsonMapper.valueToTree(object);
        Result r = status(status, json);
        try {
            String timestamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
            String signature = createSignature(timestamp, json);

            r = r.withHeader("x-li-timestamp", timestamp);
            r = r.withHeader("x-li-hmac", ApiUtils.calculateHmac(signature.getBytes(), user.getApiKey()));
        } catch (Exception e) {
            logger.error("Unable to set response HMAC.", e);
            r = internalServerError(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        return r;
    }

    protected static AuthenticationConfig getAuthenticationConfig() throws MissingConfigurationException {
        return APIConfigManager.getInstance().getAuthenticationConfig();
    }

    protected static SetConfigResult setConfig(IConfigSectionHandler config) throws Exception {
        // Wraps the single section in a list so both overloads share one path.
        return setConfig(Arrays.asList(config));
    }

    protected static SetConfigResult setConfig(List<IConfigSectionHandler> configs) throws Exception {
        // In test mode the sections are applied through APIConfigManager with false as its flag,
        // and an empty SetConfigResult is returned without contacting the daemon.
        if (configTestMode) {
            APIConfigManager.getInstance().reconfigure(configs, false);
            return new SetConfigResult();
        } else {
            // Otherwise the sections are written as one config XML blob with generation -42. The
            // blob is sent over the Thrift stub registered for DAEMON_SERVICE under "setConfig",
            // and any failure propagates to the caller.
            SetConfigRequest setConfigRequest = new SetConfigRequest()
                    .setConfigBlob(ConfigWriter.generateConfigXml(configs, null, true))
                    .setConfigGeneration(-42);

            DaemonCommands.Iface stub = ThriftStubsRegistry.getClientStub(ServiceName.DAEMON_SERVICE, "setConfig");
            return stub.setConfig(setConfigRequest);
        }
    }

}
