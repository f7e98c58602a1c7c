/*
 * Bootstraps and extends a deployment over HTTP: set up a standalone server, join an existing
 * cluster, wait for startup, approve a joining worker and issue a join token. Every action goes
 * through the DeploymentProvider singleton, fetched again on each call. Setup and join are allowed
 * only while the provider still reports an unknown instance and are rejected with CONFLICT after
 * that. Approval needs the opposite state and answers 403 before it.
 */
package controllers.v2;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ErrorBody;
import com.vmware.loginsight.api.providers.deployment.ApproveWorkerRequest;
import com.vmware.loginsight.api.providers.deployment.ApproveWorkerResponse;
import com.vmware.loginsight.api.providers.deployment.DeployMasterRequest;
import com.vmware.loginsight.api.providers.deployment.DeployResponse;
import com.vmware.loginsight.api.providers.deployment.DeploymentProvider;
import com.vmware.loginsight.api.providers.deployment.JoinClusterRequest;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.rbac.Capability;

import controllers.APIController;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Supported
public class LIDeploymentController extends APIController {

    public Result newDeployment(Http.Request request) throws Exception {
        // The state check comes before parsing, so a bootstrapped server rejects even a malformed
        // body with CONFLICT.
        if(!DeploymentProvider.getInstance().isUnknownInstance()) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.CONFLICT, "This call isn't allowed after the Operations for Logs server is bootstrapped");
        }

        DeployMasterRequest deployMasterRequest = parseBody(request, DeployMasterRequest.class);

        DeploymentProvider.getInstance().setupStandalone(deployMasterRequest);

        return ok();
    }

    public Result joinDeployment(Http.Request request) throws Exception {
        if (!DeploymentProvider.getInstance().isUnknownInstance()) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.CONFLICT, "This call isn't allowed after the Operations for Logs server is bootstrapped");
        }

        JoinClusterRequest joinRequest = parseBody(request, JoinClusterRequest.class);

        // The caller's Authorization header is forwarded to the provider, or null when the request
        // has none.
        DeployResponse instanceResponse = DeploymentProvider.getInstance().joinExisting(joinRequest, request.header("Authorization").orElse(null));

        return ok(instanceResponse);
    }

    public CompletionStage<Result> waitUntilStarted() throws ApiProvidersException {
        // supplyAsync without an executor runs the blocking wait on the common fork-join pool, so
        // the returned stage completes only once the provider's wait returns.
        return CompletableFuture.supplyAsync(() -> {
            try {
                DeploymentProvider.getInstance().waitUntilStarted();
                return ok();
            }
            catch (ApiProvidersException e) {
                // A Supplier cannot throw a checked exception, so ApiProvidersException is wrapped
                // and the stage completes exceptionally with it as the cause.
                throw new CompletionException(e);
            }
        });
    }

    @Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.EDIT)
    public Result approveDeployment(Http.Request request) throws Exception {
        // Unlike the CONFLICT checks above, this returns the 403 with an ErrorBody as JSON instead
        // of throwing.
        if (DeploymentProvider.getInstance().isUnknownInstance()) {
            return forbidden(new ErrorBody("This call isn't allowed if the Operations for Logs server is not bootstrapped", null, null).toJson());
        }

        ApproveWorkerResponse masterResponse = DeploymentProvider.getInstance().approveWorker(parseBody(request, ApproveWorkerRequest.class));

        return ok(masterResponse);
    }

    @Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.EDIT)
    public Result generateToken() throws ApiProvidersException, MissingConfigurationException {
        return ok(DeploymentProvider.getInstance().getJoinToken());
    }
}
