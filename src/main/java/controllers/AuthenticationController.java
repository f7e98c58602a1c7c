/*
 * Issues sessions: a local or directory user name and password in, {userId, sessionId, ttl} out.
 */
package controllers;

import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.Session;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ad.ADProvider;
import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.database.dao.DirectoryManager;
import com.vmware.loginsight.database.dao.RBACUserDAO;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.rbac.RBACUser;

import org.apache.logging.log4j.Logger;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

/**
 * Every action here gets the raw body parser, and login turns the bytes into LoginRequest itself
 * through parseBody.
 */
@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Supported
public class AuthenticationController extends APIController {
    private static final Logger logger = CustomLogger.getLogger(AuthenticationController.class);

    /** Body of POST /api/v1/sessions. */
    static class LoginRequest {
        private String username;
        private String password;
        /**
         * The field initializer makes the local directory the default when nothing else sets
         * provider; it is matched case-insensitively below, so local and LOCAL both select it.
         */
        private String provider = DirectoryManager.LOCAL;
    }

    /** Answer of POST /api/v1/sessions; ttl in seconds. */
    static class LoginResponse {
        private final String userId;
        private final String sessionId;
        private final long ttl;

        LoginResponse(String userId, String sessionId, long ttl) {
            this.userId = userId;
            this.sessionId = sessionId;
            this.ttl = ttl;
        }
    }

    /**
     * Checks a user's password against its directory (provider) and answers a new session; 401
     * when the user is unknown or the password does not match.
     */
    public Result login(Http.Request request) throws Exception {
        LoginRequest login = parseBody(request, LoginRequest.class);
        // A missing body, username or password gives 400 before any directory is contacted.
        if (login == null || login.username == null || login.password == null) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "username and password are required");
        }
        // Only the local and Active Directory names pass. A provider set to null matches neither
        // and is refused as Unsupported provider: null.
        if (!DirectoryManager.LOCAL.equalsIgnoreCase(login.provider)
                && !DirectoryManager.ACTIVE_DIRECTORY.equalsIgnoreCase(login.provider)) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "Unsupported provider: " + login.provider);
        }
        // Past the check above, anything that is not the local provider is the Active Directory
        // one.
        RBACUser user = DirectoryManager.LOCAL.equalsIgnoreCase(login.provider)
                ? new RBACUserDAO().checkPassword(login.username, login.password)
                : ADProvider.getInstance().authenticate(login.username, login.password);
        // An unknown user and a wrong password get the same 401 message. The log keeps the remote
        // address and the user name but not the password.
        if (user == null) {
            logger.info("{} - failed login for user {}", request.remoteAddress(), login.username);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.UNAUTHORIZED,
                    "Invalid username or password.");
        }
        ApiServerConfig config = APIConfigManager.getInstance().getApiConfig();
        // The session is built with the configured timeout and maximum timeout. Its serialized
        // form, made with the same config, is answered as sessionId, and ttl repeats the
        // configured timeout.
        Session session = new Session(user, config.getSessionTimeout(), config.getMaxSessionTimeout());
        logger.info("{} - user {} logged in", request.remoteAddress(), user.getUserName());
        return ok(new LoginResponse(user.getId().toString(), session.serialize(config), config.getSessionTimeout()));
    }
}
