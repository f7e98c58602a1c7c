/*
 * Provides Play request-interception annotations that authenticate API calls before the annotated
 * controller runs, and then sign the JSON responses. Each annotation selects an action class. The
 * shared base `call` method picks one of two paths. If a bearer token or session header is
 * present, it deserializes and validates a `Session`. Otherwise it resolves an `RBACUser` from an
 * API-ID header or UI session cookie through a pluggable `Authenticator`. The validated session or
 * user is stored in request attributes under private typed keys, and the static getters at the
 * bottom read them back for controllers and for response signing.
 */
package com.vmware.loginsight.api;

import com.datastax.oss.driver.api.core.AllNodesFailedException;
import com.vmware.loginsight.aaa.DirectoryQueryResult;
import com.vmware.loginsight.aaa.vidb.VIDBAuthenticator;
import com.vmware.loginsight.aaa.vidb.VIDBConnector;
import com.vmware.loginsight.aaa.vidb.VidbDirectoryQueryResultProvider;
import com.vmware.loginsight.aaa.vidb.validator.VIDBJwtValidator;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.cassandra.CassandraServerController;
import com.vmware.loginsight.cassandra.FailureTolerantCassandraServerController;
import com.vmware.loginsight.commons.RetryableOperation;
import com.vmware.loginsight.commons.db.data.User;
import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.config.VIDBAuthenticationConfig;
import com.vmware.loginsight.database.dao.DirectoryManager;
import com.vmware.loginsight.database.dao.RBACUserDAO;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.rbac.Capability;
import com.vmware.loginsight.rbac.RBACUser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

import play.http.HttpEntity;
import play.libs.typedmap.TypedKey;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;
import play.mvc.With;

public class Authentication {
    private static final Logger logger = CustomLogger.getLogger(Authentication.class);
    /**
     * Audit lines are logged under the `AuthenticatedActionBase` category rather than this class,
     * so per-call audit records stay separate from the error logging done through the other
     * logger.
     */
    private static final Logger apiAuditLogger = CustomLogger.getLogger(AuthenticatedActionBase.class);

    /**
     * Non-standard HTTP status returned when a session deserializes and passes the HMAC check but
     * `isValid()` reports it expired.
     */
    public final static int LOGIN_TIMEOUT = 440;
    public final static String COOKIE_HEADER = "Cookie";
    public final static String UI_SESSION_COOKIE = "JSESSIONID";
    public final static String AUTHORIZATION_HEADER = "Authorization";
    public final static String BEARER_PREFIX = "Bearer ";
    public final static String SESSION_ID_HEADER = "x-li-session-id";
    public final static String API_ID_HEADER = "x-li-api-id";
    public final static String TIMESTAMP_HEADER = "x-li-timestamp";
    public final static String HMAC_HEADER = "x-li-hmac";

    /**
     * Both keys are private, so only code in this class attaches them; controllers read them
     * through `getAuthenticatedUser` and `getAuthenticatedSession`.
     */
    private final static TypedKey<RBACUser> AUTHENTICATED_USER_KEY = TypedKey.create("authenticatedUser");
    private final static TypedKey<Session> AUTHENTICATED_SESSION_KEY = TypedKey.create("authenticatedSession");

    @With(AuthenticatedAction.class)
    @Target({ElementType.TYPE, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Authenticated {
        // Forwarded to `Authenticator.getUser` as its `includeCapabilities` flag on the
        // cookie/API-ID path.
        boolean wantUser() default false;

        // Instantiated with `newInstance()` on every request, so any subclass named here needs an
        // accessible no-argument constructor.
        Class<? extends Authenticator> authenticator() default Authenticator.class;
    }

    @With(RestrictionAction.class)
    @Target({ElementType.TYPE, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Restriction {
        // Combined with `access()` through `Capability.fromPermission` to form the capability the
        // session or user must hold.
        String permission() default "";

        Capability.Access access() default Capability.Access.NONE;

        Class<? extends Authenticator> authenticator() default Authenticator.class;
    }

    @With(OptionallyAuthenticatedAction.class)
    @Target({ElementType.TYPE, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface OptionallyAuthenticated {
        // Only the authenticator is configurable here; failures to authenticate never reject the
        // request under this annotation.
        Class<? extends Authenticator> authenticator() default Authenticator.class;
    }

    public static abstract class AuthenticatedActionBase<T> extends Action<T> {
        /**
         * Updates the request with an authenticated session.
         *
         * @param request HTTP request
         * @param session session object to add to request
         * @return the updated <code>Request</code> object.
         */
        public abstract Http.Request withAuthenticatedSession(Http.Request request, Session session) throws Exception;

        public abstract RBACUser authenticate(Http.Request request) throws Exception;

        /**
         * The presence of a token decides the path for the whole request: a token routes to
         * session handling even if an API-ID header or UI cookie is also sent.
         */
        public CompletionStage<Result> call(Http.Request request) {
            String authorizationToken = getAuthorizationToken(request);
            if (authorizationToken != null) {
                return processSession(request, authorizationToken);
            } else {
                return processRBAC(request);
            }
        }

        /**
         * Signed text is the epoch-seconds timestamp followed directly by the body, for example
         * timestamp "100" and body "{}" give "100{}"; a null body becomes the literal text "null".
         */
        private static String createSignature(String timestamp, String responseBody) {
            if (responseBody == null) {
                return timestamp + "null";
            }
            return timestamp + responseBody;
        }

        /**
         * Only responses whose content type starts with application/json yield a body; every other
         * result returns null, which makes both signing methods leave the result untouched.
         */
        private String getJsonBody(Result result) {
            String contentType = result.contentType().orElse("");
            if (contentType.startsWith("application/json")) {
                return ((HttpEntity.Strict) result.body()).data().decodeString(result.charset().orElse("utf-8"));
            }
            return null;
        }

        /**
         * Each signed JSON response also slides the session expiry forward by the configured
         * timeout, and it re-serializes the session into the session-ID header so the client holds
         * the updated value. The HMAC header is added only when the session carries a key. Any
         * failure replaces the controller's result with a 500.
         */
        protected Result sessionSignedResult(Result result, Session session) {
            String responseBody = getJsonBody(result);

            // No not all code paths add timestamp and HMAC.
            if (null != responseBody) {
                try {
                    // Seconds since the epoch, as a decimal string; the same string goes into the
                    // timestamp header and the signed text, so a client can rebuild the signature.
                    String timestamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                    session.extend(APIConfigManager.getInstance().getApiConfig().getSessionTimeout());
                    String signature = createSignature(timestamp, responseBody);
                    result = result.withHeader(TIMESTAMP_HEADER, timestamp).withHeader(SESSION_ID_HEADER, session.serialize(APIConfigManager.getInstance().getApiConfig()));
                    if (session.getKey() != null) {
                        result = result.withHeader(HMAC_HEADER, ApiUtils.calculateHmac(signature.getBytes(), session.getKey()));
                    }
                } catch (Exception e) {
                    logger.error("Unable to set response HMAC.", e);
                    return internalServerError(e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
            return result;
        }

        /**
         * Same signing as the session variant but keyed by the user's API key, with no session to
         * extend and no session header to emit.
         */
        protected Result userSignedStatus(Result result, RBACUser user) {
            String responseBody = getJsonBody(result);
            // No not all code paths add timestamp and HMAC.
            if (null != responseBody) {
                try {
                    String timestamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                    String signature = createSignature(timestamp, responseBody);
                    result = result.withHeader(TIMESTAMP_HEADER, timestamp).withHeader(HMAC_HEADER,
                            ApiUtils.calculateHmac(signature.getBytes(), user.getApiKey()));
                } catch (Exception e) {
                    logger.error("Unable to set response HMAC.", e);
                    return internalServerError(e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
            return result;
        }

        /**
         * Rejections come in a fixed order: an undecodable session gives 401, a session whose user
         * ID no longer resolves to a user gives 401, and then the subclass's
         * `withAuthenticatedSession` checks run. Those checks throw `AuthenticatedActionException`
         * carrying their own status. The session attribute is attached only after all checks pass,
         * so the controller and the signing step never see an unvalidated session.
         */
        protected CompletionStage<Result> processSession(final Http.Request request, String sessionData) {
            Http.Request updatedRequest = request;
            try {
                ApiServerConfig apiServerConfig = APIConfigManager.getInstance().getApiConfig();
                Session session = Session.deserialize(sessionData, apiServerConfig);
                if (session == null) {
                    apiAuditLogger.info("{} - Unauthorized call for {} {}", request.remoteAddress(), request.method(),
                            request.path());
                    return CompletableFuture.completedFuture(status(401, "Invalid session ID"));
                } else if (session.getUserId() != null && session.getUser() == null) {
                    // Checking for session.getUserId() != null because we don't
                    // want to perform this check for anonymous session.
                    apiAuditLogger.info("User calling " + request.method() + request.path() + " does not exist");
                    return CompletableFuture.completedFuture(status(401, "User doesn't exist"));
                }
                updatedRequest = withAuthenticatedSession(request, session);

                // Add the session to the request attrs
                updatedRequest = updatedRequest.addAttr(AUTHENTICATED_SESSION_KEY, session);
            } catch (AuthenticatedActionException e) {
                logger.error("Request not authorized", e);
                return CompletableFuture.completedFuture(status(e.getStatus(), e.getMessage()));
            } catch (Exception e) {
                logger.error("Error authenticating request", e);
                return CompletableFuture.completedFuture(status(500, "Error authenticating request"));
            }
            final Http.Request finalRequest = updatedRequest;
            // `getAuthenticatedSession` finds the session attached above, so `sessionSignedResult`
            // always receives the validated session on this path.
            return delegate.call(finalRequest).thenApply(result -> sessionSignedResult(result, getAuthenticatedSession(finalRequest)));
        }

        /**
         * Builds a session from a JWT in three steps: validate the token against the configured
         * host, port and tenant, resolve the caller through the directory query, and map it to an
         * `RBACUser`. The session uses the configured timeout and maximum timeout. An invalid
         * token or any exception yields null after logging.
         */
        private Session getVidbSession(String token, ApiServerConfig apiServerConfig) {
            try {
                VIDBAuthenticationConfig config = APIConfigManager.getInstance().getAuthenticationConfig()
                        .getVIDBAuthConfig();

                if (new VIDBJwtValidator().isTokenValid(config.getHostname(), config.getPort(), config.getTenant(), token)) {
                    VIDBConnector connector = VIDBConnector.getInstance();
                    VidbDirectoryQueryResultProvider vidbQueryResultProvider = new VidbDirectoryQueryResultProvider(connector);
                    DirectoryQueryResult directoryQueryResult = vidbQueryResultProvider.getDirectoryQueryResult(config.getHostname(), config.getPort(), config.getTenant(), token);
                    VIDBAuthenticator authenticator = new VIDBAuthenticator(config);
                    User user = authenticator.authenticate(directoryQueryResult);
                    return new Session(user.getRbacUser(), apiServerConfig.getSessionTimeout(), apiServerConfig.getMaxSessionTimeout());
                }

                logger.error("The token is not valid");
            } catch (Exception e) {
                logger.error("Error occurred while getting vidb session, returning null", e);
            }
            return null;
        }

        /**
         * The subclass's `authenticate` returns null for missing credentials, an HMAC mismatch or,
         * for restrictions, a missing capability, and each of these becomes a plain 401. Only
         * thrown `AuthenticatedActionException`s carry a custom status.
         */
        protected CompletionStage<Result> processRBAC(Http.Request request) {
            Http.Request updatedRequest = request;
            try {
                RBACUser user = authenticate(request);
                if (user == null) {
                    return CompletableFuture.completedFuture(unauthorized());
                }
                updatedRequest = request.addAttr(AUTHENTICATED_USER_KEY, user);
            } catch (AuthenticatedActionException e) {
                logger.error("Request not authorized", e);
                return CompletableFuture.completedFuture(status(e.getStatus(), e.getMessage()));
            } catch (Exception e) {
                logger.error("Error authenticating request", e);
                return CompletableFuture.completedFuture(status(500, "Error authenticating request"));
            }
            final Http.Request finalRequest = updatedRequest;
            // The response is signed with the API key of the user attached above; the request
            // carries no session attribute here, so `getAuthenticatedUser` falls through to that
            // user.
            return delegate.call(finalRequest).thenApply(result -> userSignedStatus(result, getAuthenticatedUser(finalRequest)));
        }

        /**
         * A header such as "Bearer abc" yields "abc". The prefix match is case-sensitive and needs
         * the trailing space, so "bearer abc" is ignored and the x-li-session-id header is tried
         * instead. Null sends the request down the RBAC path.
         */
        private String getAuthorizationToken(Http.Request request) {
            String authorizationHeader = request.header(AUTHORIZATION_HEADER).orElse(null);
            if (authorizationHeader != null && authorizationHeader.startsWith(BEARER_PREFIX)) {
                return authorizationHeader.substring(BEARER_PREFIX.length());
            }

            return request.header(SESSION_ID_HEADER).orElse(null);
        }
    }

    public static class AuthenticatedAction extends AuthenticatedActionBase<Authenticated> {

        @Override
        public Http.Request withAuthenticatedSession(Http.Request request, Session session) throws Exception {
            // Checks run in order: missing session or HMAC mismatch is unauthorized, then expiry
            // gives `LOGIN_TIMEOUT`. The request is returned unchanged because the base class
            // attaches the session itself.
            Authenticator authenticator = configuration.authenticator().newInstance();
            if (session == null || !authenticator.validateHmac(request, session.getKey())) {
                AuthenticatedActionException e = new AuthenticatedActionException("Unauthorized", request);
                apiAuditLogger.info(request.remoteAddress() + " - " + "Unauthorized call for " + request.method() + " " + request.path());
                throw e;
            }
            if (!session.isValid()) {
                AuthenticatedActionException e = new AuthenticatedActionException("Login Timeout", request, LOGIN_TIMEOUT);
                if (session.getUser() != null) {
                    apiAuditLogger.info(session.getUser().getUserName() + " calls " + request.method() + " " + request.path() + " with expired session");
                } else {
                    apiAuditLogger.debug(request.method() + " " + request.path());
                }
                throw e;
            }
            if (session.getUser() != null && session.getUser().getUserName() != null) {
                apiAuditLogger.info(session.getUser().getUserName() + " calls " + request.method() + " "
                        + request.path());
            } else {
                apiAuditLogger.debug(
                        request.method() + " " + request.path());
            }
            return request;
        }

        @Override
        public RBACUser authenticate(Http.Request request) throws Exception {
            Authenticator authenticator = configuration.authenticator().newInstance();
            // `wantUser` decides whether the DAO loads capabilities for an API-ID user; the user
            // is returned even when null so the base class can answer 401.
            RBACUser user = authenticator.getUser(request, configuration.wantUser());
            if (user != null && user.getUserName() != null) {
                apiAuditLogger.info(user.getUserName() + " calls " + request.method() + " "
                        + request.path());
            } else {
                apiAuditLogger.info(request.remoteAddress() + " - " + "Unauthorized call for " + request.method() + " " + request.path());
            }
            return user;
        }


    }

    public static class RestrictionAction extends AuthenticatedActionBase<Restriction> {
        @Override
        public Http.Request withAuthenticatedSession(Http.Request request, Session session) throws Exception {
            Authenticator authenticator = configuration.authenticator().newInstance();
            if (session == null || !authenticator.validateHmac(request, session.getKey())) {
                AuthenticatedActionException e = new AuthenticatedActionException("Unauthorized", request);
                apiAuditLogger.info(request.remoteAddress() + " - " + "Unauthorized call for " + request.method() + " " + request.path());
                throw e;
            }

            if (!session.isValid()) {
                AuthenticatedActionException e = new AuthenticatedActionException("Login Timeout", request, LOGIN_TIMEOUT);
                if (session.getUser() != null && session.getUser().getUserName() != null) {
                    apiAuditLogger.info(request.remoteAddress() + " - " + session.getUser().getUserName() + " calls " + request.method() + " " + request.path() + " with expired session");
                } else {
                    apiAuditLogger.debug(request.method() + " " + request.path());
                }
                throw e;
            }

            if (!session.hasCapability(Capability.fromPermission(configuration.permission(), configuration.access()))) {
                if (session.getUser() != null && session.getUser().getUserName() != null) {
                    apiAuditLogger.info(request.remoteAddress() + " - " + session.getUser().getUserName() + " has no permission to call " + request.method() + " " + request.path());
                } else {
                    apiAuditLogger.debug(request.method() + " " + request.path());
                }
                throw new AuthenticatedActionException("Forbidden", request, Http.Status.FORBIDDEN);
            }
            if (session.getUser() != null && session.getUser().getUserName() != null) {
                apiAuditLogger.info(request.remoteAddress() + " - " + session.getUser().getUserName() + " calls " + request.method() + " " + request.path());
            } else {
                apiAuditLogger.debug(request.method() + " " + request.path());
            }
            return request;
        }

        @Override
        public RBACUser authenticate(Http.Request request) throws Exception {
            Authenticator authenticator = configuration.authenticator().newInstance();
            // Capabilities are always requested here because the permission check below needs
            // them, whatever `wantUser` would say.
            RBACUser user = authenticator.getUser(request, true);
            if (user != null && user.getUserName() != null) {
                apiAuditLogger.info(request.remoteAddress() + " - " + user.getUserName() + " calls " + request.method() + " " + request.path());
            } else {
                apiAuditLogger.info(request.remoteAddress() + " - " + "Unauthorized call for " + request.method() + " " + request.path());
            }

            if (user == null) {
                return null;
            }

            final boolean hasCapability = user
                    .hasCapability(Capability.fromPermission(configuration.permission(), configuration.access()));
            if (!hasCapability) {
                apiAuditLogger.info(user.getUserName() + " has no permission to call " + request.method() + " " + request.path());
                // A user lacking the capability is reported as null, so on this path the caller
                // receives 401 from `processRBAC` rather than the 403 the session path produces.
                return null;
            }

            return user;
        }
    }

    public static class OptionallyAuthenticatedAction extends AuthenticatedActionBase<OptionallyAuthenticated> {

        @Override
        protected CompletionStage<Result> processSession(Http.Request request, String sessionData) {
            try {
                ApiServerConfig apiServerConfig = APIConfigManager.getInstance().getApiConfig();
                Session session = Session.deserialize(sessionData, apiServerConfig);
                return delegate.call(withAuthenticatedSession(request, session));
            } catch (Throwable e) {
                CompletableFuture<Result> failed = new CompletableFuture<Result>();
                failed.completeExceptionally(e);
                return failed;
            }
        }

        @Override
        protected CompletionStage<Result> processRBAC(Http.Request request) {
            Http.Request updatedRequest = request;
            try {
                RBACUser user = authenticate(request);
                if (user != null) {
                    updatedRequest = request.addAttr(AUTHENTICATED_USER_KEY, user);
                }

                return delegate.call(updatedRequest);
            } catch (Throwable e) {
                CompletableFuture<Result> failed = new CompletableFuture<Result>();
                failed.completeExceptionally(e);
                return failed;
            }
        }

        @Override
        public Http.Request withAuthenticatedSession(Http.Request request, Session session) throws Exception {
            Authenticator authenticator = configuration.authenticator().newInstance();
            // The session is attached only when all three conditions hold; a null session from a
            // failed deserialize falls through to the unchanged request.
            if (session != null && authenticator.validateHmac(request, session.getKey()) && session.isValid()) {
                return request.addAttr(AUTHENTICATED_SESSION_KEY, session);
            }
            return request;
        }

        @Override
        public RBACUser authenticate(Http.Request request) throws Exception {
            Authenticator authenticator = configuration.authenticator().newInstance();
            // Capabilities are never requested, since this action makes no permission decisions.
            return authenticator.getUser(request, false);
        }
    }

    public static class Authenticator extends Results {
        /**
         * Delay between retries while the database restarts, 1000 ms. It is public and non-final,
         * so other code can change it for every later request.
         */
        public static long DATABASE_RESTARTING_RETRY_DELAY =
                TimeUnit.SECONDS.toMillis(1);

        public static int DATABASE_RESTARTING_RETRY_COUNT = 10;

        /**
         * The base implementation returns true for any request and key; HMAC checking happens only
         * in an authenticator subclass supplied through an annotation that overrides this method.
         */
        protected boolean validateHmac(Http.Request request, String key)
                throws InvalidKeyException, NoSuchAlgorithmException {
            return true;
        }

        /**
         * Splits a raw Cookie header on ';' and keeps each value whose trimmed name is exactly
         * `JSESSIONID`. For example, "a=1; JSESSIONID=x; MYJSESSIONID=z; JSESSIONID=y" gives [x,
         * y]. A chunk with a second '=', such as "JSESSIONID=a=b", splits into three parts and is
         * skipped. An empty header gives an empty list.
         */
        private static List<String> getUISessionCookieValues(String cookieHeader) {
            List<String> values = new ArrayList<>();
            String[] chunks = cookieHeader.split(";");
            for (String chunk : chunks) {
                if (chunk.contains(UI_SESSION_COOKIE)) {
                    String[] s = chunk.split("=");
                    if (s.length == 2) {
                        String name = s[0].trim();
                        if (name.equals(UI_SESSION_COOKIE)) {
                            String value = s[1].trim();
                            values.add(value);
                        }
                    }
                }
            }
            return values;
        }

        /**
         * The API-ID header takes priority over the UI cookie when both are sent. The lookup runs
         * inside a retryable operation. A resolved user must then pass `validateHmac` with its own
         * API key, otherwise null is returned.
         */
        protected RBACUser getUser(final Http.Request request, final boolean includeCapabilities) throws Exception {
            final String apiId = request.header(API_ID_HEADER).orElse(null);
            Http.Cookie uiSessionCookie = request.cookies().get(UI_SESSION_COOKIE).orElse(null);
            final String uiSession = uiSessionCookie == null ? null : uiSessionCookie.value();

            if (apiId == null && uiSessionCookie == null) {
                // No credentials to authenticate the request
                return null;
            }
            // Each attempt builds a fresh DAO from the current directory providers.
            RBACUser rbacUser = new RetryableOperation<RBACUser>("get api user",
                    DATABASE_RESTARTING_RETRY_COUNT, DATABASE_RESTARTING_RETRY_DELAY) {
                @Override
                protected RBACUser call() throws Exception {
                    RBACUserDAO userDao = new RBACUserDAO(DirectoryManager.getInstance().makeDirectoryProviders());
                    if (apiId != null) {
                        // Get user based on API ID
                        return userDao.getApiUser(apiId, !includeCapabilities);
                    } else {
                        // Based on UI session: first get the "current" user session.
                        RBACUser user = userDao.getUserByUiSession(uiSession);
                        if (user != null) {
                            return user;
                        } else {
                            // If it's not resolved, try with the other user sessions in the cookie one by one.
                            String cookieHeaderValue = request.header(COOKIE_HEADER).orElse("");
                            List<String> uiSessions = getUISessionCookieValues(cookieHeaderValue);
                            for (String session : uiSessions) {
                                if (session.equals(uiSession)) {
                                    // This is already tried
                                    continue;
                                } else {
                                    user = userDao.getUserByUiSession(session);
                                    if (user != null) {
                                        return user;
                                    }
                                }
                            }
                        }

                        // The UI session didn't resolve any user.
                        return null;
                    }
                }

                // Only an `AllNodesFailedException` raised while the Cassandra controller reports
                // stopping or stopped reaches the base retry handler; any other exception is
                // rethrown at once and ends the operation.
                @Override
                protected void handleException(Exception exception) throws Exception {
                    // If the exception is not caused by Cassandra restarting, rethrow immediately
                    if (!(exception instanceof AllNodesFailedException)) {
                        throw exception;
                    }

                    // Is the exception caused by Cassandra restarting
                    CassandraServerController cassandraServerController =
                            FailureTolerantCassandraServerController.getServiceInstance();
                    if (!cassandraServerController.isStoppingOrStopped()) {
                        throw exception;
                    }

                    super.handleException(exception);
                    throw exception;
                }
            }.run();

            // Null here covers both missing credentials and lookups that matched no user.
            if (rbacUser == null) {
                return null;
            }
            // Use the user's API key to verify the HMAC value
            String apiKey = rbacUser.getApiKey();
            if (!validateHmac(request, apiKey)) {
                return null;
            }

            return rbacUser;
        }
    }

    /**
     * A session attribute takes precedence over a user attribute. If the session's user lookup
     * fails with a configuration or Cassandra error, null is returned rather than falling back to
     * the user attribute.
     */
    public static RBACUser getAuthenticatedUser(Http.Request request) {
        Session session = request.attrs().getOptional(AUTHENTICATED_SESSION_KEY).orElse(null);
        if (session != null) {
            try {
                return session.getUser();
            } catch (MissingConfigurationException | CassandraException e) {
                logger.error("Error retrieving user from session", e);
                return null;
            }
        }

        return request.attrs().getOptional(AUTHENTICATED_USER_KEY).orElse(null);
    }

    /**
     * Returns null on the RBAC path, or when an optional action rejected or received no session.
     */
    public static Session getAuthenticatedSession(Http.Request request) {
        return request.attrs().getOptional(AUTHENTICATED_SESSION_KEY).orElse(null);
    }
}
