/*
 * Play's error handler that turns client errors, and exceptions thrown while handling a request,
 * into HTTP results with JSON error bodies. Client errors 400 and 404 are logged and wrapped in an
 * ErrorBody, while other client statuses pass the framework's error text through. Server errors
 * are classified by the throwable's cause: a bad-request cause gives 400, an ApiProvidersException
 * maps its own response code to a status, and anything else gives a generic 500. Every result
 * leaves through addHeaders, which sets nosniff and, for a valid Origin, echoes that origin in the
 * CORS allow-origin header.
 */
package globals;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.agents.BadRequestException;
import com.vmware.loginsight.api.CorsValidator;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ErrorBody;
import com.vmware.loginsight.commons.StringUtils;
import com.vmware.loginsight.lib.CustomLogger;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.apache.logging.log4j.Logger;

import play.http.HttpErrorHandler;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;

public class GlobalErrorHandler implements HttpErrorHandler {

    private static final Logger logger = CustomLogger.getLogger(GlobalErrorHandler.class);
    /**
     * One validator instance is shared by all requests and used only to decide whether the Origin
     * header is echoed.
     */
    private static final CorsValidator corsValidator = new CorsValidator();

    @Override
    public CompletionStage<Result> onClientError(Http.RequestHeader request, int statusCode, String error) {
        // The message holds the framework's error text plus method and path, e.g. "Bad request
        // received (Invalid Json): POST /api/v1/x". It is both logged and sent back as the body.
        if (statusCode == 400) {
            String message = "Bad request received (" + error + "): " + request.method() + " " + request.path();
            logger.error(message);
            return CompletableFuture.completedFuture(addHeaders(request, Results.badRequest(new ErrorBody(message, null, null).toJson())));
        } else if (statusCode == 404) {
            String message = "Handler not found for request " + request.method() + " " + request.path();
            logger.error(message);
            return CompletableFuture.completedFuture(addHeaders(request, Results.notFound(new ErrorBody(message, null, null).toJson())));
        } else {
            // Any other status, such as 405 or 413, is returned with the raw error string as a
            // plain body and is not logged.
            return CompletableFuture.completedFuture(addHeaders(request, Results.status(statusCode, error)));
        }
    }

    @Override
    public CompletionStage<Result> onServerError(Http.RequestHeader request, Throwable t) {
        Result r;
        // Only the cause is examined, not t itself. A throwable with no cause, or with a cause of
        // another type, falls to the generic 500 branch.
        Throwable cause = t.getCause();
        if (cause instanceof BadRequestException) {
            logger.warn("Bad request params detected: " + request.method() + " " + request.path());
            // The cause's own message becomes the response text, so it reaches the client as
            // written.
            r = Results.badRequest(new ErrorBody(cause.getMessage(), null, null).toJson());
        } else if (cause instanceof ApiProvidersException) {
            ApiProvidersException handledException = (ApiProvidersException) cause;
            // INTERNAL_ERROR is logged as an error with the stack trace. Any other code counts as
            // handled and is logged as a warning with only the error body.
            if (handledException.getHttpResponseCode() == ApiProvidersException.HttpResponseCode.INTERNAL_ERROR) {
                logger.error("Unknown error when executing request " + request.method() + " " + request.path(), t);
            } else {
                logger.warn("API Provider raised handled error when processing " + request.method() + " " + request.path() + ": " +
                        handledException.getErrorBody().toString());
            }
            r = handleApiProvidersException(request, handledException);
        } else {
            logger.error("Error executing request " + request.method() + " " + request.path(), t);
            // The fixed message keeps exception detail out of the response; the full trace goes
            // only to the log.
            r = Results.internalServerError(new ErrorBody("Internal error occurred during request processing.", null, null).toJson());
        }
        return CompletableFuture.completedFuture(addHeaders(request, r));
    }

    /**
     * Nosniff is set first, then the CORS header; each step returns a new Result with the header
     * added.
     */
    private Result addHeaders(Http.RequestHeader request, Result result) {
        Result r = addNosniffHeader(result);
        return setCorsOriginHeader(request, r);
    }

    private Result addNosniffHeader(Result result) {
        return result.withHeader("X-Content-Type-Options", "nosniff");
    }

    private Result setCorsOriginHeader(Http.RequestHeader request, Result response) {
        // A missing Origin header becomes null here. The origin is echoed only when it is
        // non-empty and accepted by the validator, and it is never replaced by a wildcard.
        String origin = request.header("ORIGIN").orElse(null);

        if (!StringUtils.empty(origin) && corsValidator.isValidOrigin(origin)) {
            return response.withHeader("ACCESS-CONTROL-ALLOW-ORIGIN", origin);
        }

        return response;
    }

    /**
     * Serialization runs before the switch, so a broken error body yields a plain-text 500 rather
     * than failing inside the error handler itself.
     */
    private Result handleApiProvidersException(Http.RequestHeader request, ApiProvidersException ex) {
        JsonNode jsonMessage;
        try {
            jsonMessage = ex.getErrorBody().toJson();
        } catch (Exception e) {
            // if for whatever reason error body in the exception incorrect, don't
            // continue processing, log issue and return clean error.
            logger.error("Error on converting to json: " + e.getMessage());
            return addHeaders(request, Results.internalServerError("Cannot serialize response"));
        }

        Result result;
        // Codes without a matching case, including INTERNAL_ERROR, fall to default and give 500
        // with the JSON body. SSL_CERTIFICATE_ERROR maps to 495, which lies outside the standard
        // HTTP status set.
        switch (ex.getHttpResponseCode()) {
            case BAD_REQUEST:
                result = Results.badRequest(jsonMessage);
                break;
            case UNAUTHORIZED:
                result = Results.unauthorized(jsonMessage);
                break;
            case FORBIDDEN:
                result = Results.forbidden(jsonMessage);
                break;
            case NOT_FOUND:
                result = Results.notFound(jsonMessage);
                break;
            case CONFLICT:
                result = Results.status(409, jsonMessage);
                break;
            case UNPROCESSABLE_ENTITY:
                result = Results.status(422, jsonMessage);
                break;
            case BAD_GATEWAY:
                result = Results.status(502, jsonMessage);
                break;
            case SERVICE_UNAVAILABLE:
                result = Results.status(503, jsonMessage);
                break;
            case GATEWAY_TIMEOUT:
                result = Results.status(504, jsonMessage);
                break;
            case SSL_CERTIFICATE_ERROR:
                result = Results.status(495, jsonMessage);
                break;
            default:
                result = Results.internalServerError(jsonMessage);
        }

        return addHeaders(request, result);
    }
}
