/*
 * Deprecated bootstrap endpoints that set up a standalone node, join a node to an existing
 * cluster, wait for startup and approve a joining worker, all delegating to the DeploymentProvider
 * singleton. isUnknownInstance gates them. Setup and join are allowed only while the instance is
 * still unbootstrapped, and approval only afterwards; a wrong state returns 403 with a JSON
 * ErrorBody.
 */
package controllers;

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
import com.vmware.loginsight.rbac.Capability;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Deprecated
public class LIDeploymentController extends APIController {
    @LifeCycle.Deprecated
    public Result newDeployment(Http.Request request) throws Exception {
        // The state is read from the provider on each call, so once bootstrap completes, every
        // further setup request gets 403.
        if(!DeploymentProvider.getInstance().isUnknownInstance()) {
            return forbidden(new ErrorBody("This call isn't allowed after the " +
                    "Operations for Logs server is bootstrapped", null, null).toJson());
        }

        DeploymentProvider.getInstance().setupStandalone(parseBody(request, DeployMasterRequest.class));

        // Return for bootstrap the master node.
        return ok();
    }

    @LifeCycle.Deprecated
    public Result joinDeployment(Http.Request request) throws Exception {
        if(!DeploymentProvider.getInstance().isUnknownInstance()) {
            return forbidden(new ErrorBody("This call isn't allowed after the " +
                    "Operations for Logs server is bootstrapped", null, null).toJson());
        }

        // The caller's Authorization header is forwarded unchanged, or null when absent, and the
        // provider's response goes back to the joining node.
        DeployResponse instanceResponse = DeploymentProvider.getInstance().joinExisting(
                parseBody(request, JoinClusterRequest.class),
                request.header("Authorization").orElse(null));

        // Return for bootstrap a worker node.
        return ok(instanceResponse);
    }

    @LifeCycle.Deprecated
    public CompletionStage<Result> waitUntilStarted() throws ApiProvidersException {
        // The blocking wait runs inside supplyAsync, so the request thread is not held while
        // waiting. The checked ApiProvidersException is wrapped in CompletionException because the
        // supplier cannot throw checked exceptions, and the returned stage then completes
        // exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            try {
                DeploymentProvider.getInstance().waitUntilStarted();
                return ok();
            } catch (ApiProvidersException e) {
                throw new CompletionException(e);
            }
        });
    }

    @LifeCycle.Deprecated
    @Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.EDIT)
    public Result approveDeployment(Http.Request request) throws Exception {
        // The inverse gate: approval needs an already bootstrapped instance, as well as CLUSTER
        // edit access.
        if(DeploymentProvider.getInstance().isUnknownInstance()) {
            return forbidden(new ErrorBody("This call isn't allowed if the " +
                    "Operations for Logs server is not bootstrapped", null, null).toJson());
        }

        ApproveWorkerResponse masterResponse = DeploymentProvider.getInstance().approveWorker(
                parseBody(request, ApproveWorkerRequest.class));

        return ok(masterResponse);
    }
}
