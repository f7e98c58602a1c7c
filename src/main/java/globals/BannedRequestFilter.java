/*
 * Play filter that checks each request before it reaches the next handler. When SSL-only mode is
 * on, it rejects non-local requests that did not arrive on the configured secure port. While the
 * deployment instance is unknown, it answers 503 to any path outside a short allow-list. Otherwise
 * it passes the request on. The SSL check runs first, so an allowed deployment path on the wrong
 * port still gets 403.
 */
package globals;

import akka.stream.Materializer;

import com.vmware.loginsight.api.providers.ErrorBody;
import com.vmware.loginsight.api.providers.deployment.DeploymentProvider;
import com.vmware.loginsight.commons.NetUtils;
import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.daemon.shared.APIServiceController;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

import javax.inject.Inject;

import play.api.mvc.Call;
import play.mvc.Filter;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;

/**
 * Filter which checks whether user should give access to endpoint.
 */
public class BannedRequestFilter extends Filter {

    /**
     * These are prefixes, not exact paths: the check uses startsWith, so
     * "/api/v2/deployment/status" passes as well as "/api/v2/deployment".
     */
    static final List<String> ALLOWED_PATHS = Arrays.asList(
        "/api/v1/deployment/",
        "/api/v2/deployment",
        "/api/v2/internal/cluster/approveMembership",
        "/api/v2/internal/cluster/setToken");

    @Inject
    BannedRequestFilter(final Materializer mat) {
        super(mat);
    }

    @Override
    public CompletionStage<Result> apply(final Function<Http.RequestHeader, CompletionStage<Result>> next, final Http.RequestHeader request) {
        // A null server config falls back to a default-constructed one, so the SSL flag and secure
        // port then come from its defaults.
        ApiServerConfig config = APIServiceController.getServiceInstance().getServerConfig();
        if (config == null) {
            config = new ApiServerConfig();
        }

        boolean sslOnly = config.getSslOnly();
        if (sslOnly && !isLocalAddress(request.remoteAddress())) {
            try {
                // The port is read from the absolute URL rebuilt from the request. URI.getPort
                // returns -1 when that URL has no explicit port, so such a request never equals
                // the secure port and gets 403.
                String url = (new Call(request.method(), request.uri(), null)).absoluteURL(request.asScala());
                int requestPort = (new URI(url)).getPort();
                if (config.getServerSecurePort() != requestPort) {
                    return CompletableFuture.completedFuture(Results.forbidden("Only SSL connections are allowed"));
                }
            } catch (URISyntaxException e) {
                // ignore when URI creation fails meaning that there is no validation happened at all.
            }
        }

        // Requests outside the allowed prefixes are refused while the instance is unknown. For
        // example, a GET on /api/v1/events then gets 503 with a JSON error body.
        if (DeploymentProvider.getInstance().isUnknownInstance() && ALLOWED_PATHS.stream().noneMatch(path -> request.path().startsWith(path))) {
            Result r = Results.status(503,
                                         new ErrorBody("LI server should be bootstrapped to process this API call", null, null).toJson());
            return CompletableFuture.completedFuture(r);
        }

        return next.apply(request);
    }

    /**
     * Returns true for the NetUtils loopback constant or any address NetUtils.containsIp accepts;
     * such callers skip the SSL port check.
     */
    private boolean isLocalAddress(String ipAddress) {
        if (NetUtils.LOCALHOST.equals(ipAddress) || NetUtils.containsIp(ipAddress)) {
            return true;
        }
        return false;
    }
}
