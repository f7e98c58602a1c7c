/*
 * An error raised by an API provider or controller, carrying the HTTP answer it maps to and the
 * ErrorBody sent to the client (see globals.GlobalErrorHandler).
 */
package com.vmware.loginsight.api.providers;

import java.util.Map;

public class ApiProvidersException extends Exception {

    public enum HttpResponseCode {
        BAD_REQUEST(400), UNAUTHORIZED(401), FORBIDDEN(403), NOT_FOUND(404), CONFLICT(409),
        UNPROCESSABLE_ENTITY(422), SSL_CERTIFICATE_ERROR(495), INTERNAL_ERROR(500), BAD_GATEWAY(502),
        SERVICE_UNAVAILABLE(503), GATEWAY_TIMEOUT(504);

        private final int statusCode;

        HttpResponseCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * The code for an HTTP status; a status with no code of its own maps to INTERNAL_ERROR.
         */
        public static HttpResponseCode fromStatusCode(int statusCode) {
            for (HttpResponseCode code : values()) {
                if (code.statusCode == statusCode) {
                    return code;
                }
            }
            return INTERNAL_ERROR;
        }
    }

    private final HttpResponseCode httpResponseCode;
    private final ErrorBody errorBody;

    public ApiProvidersException(HttpResponseCode httpResponseCode, ErrorBody errorBody) {
        super(errorBody.getErrorMessage());
        this.httpResponseCode = httpResponseCode;
        this.errorBody = errorBody;
    }

    public ApiProvidersException(HttpResponseCode httpResponseCode, String message) {
        this(httpResponseCode, new ErrorBody(message, null, null));
    }

    public ApiProvidersException(HttpResponseCode httpResponseCode, ErrorBody.ErrorCode errorCode, String message) {
        this(httpResponseCode, new ErrorBody(message, errorCode, null));
    }

    public ApiProvidersException(HttpResponseCode httpResponseCode, ErrorBody.ErrorCode errorCode,
                                 Map<String, ?> errorDetails, String message) {
        this(httpResponseCode, new ErrorBody(message, errorCode, errorDetails));
    }

    public HttpResponseCode getHttpResponseCode() {
        return httpResponseCode;
    }

    public ErrorBody getErrorBody() {
        return errorBody;
    }
}
