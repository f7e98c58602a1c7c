/*
 * Suspended agent request that holds the pending Play result future and remembers when it was
 * created.
 */
package controllers.agents;

import com.vmware.loginsight.api.providers.SuspendedRequest;

import java.util.concurrent.CompletableFuture;

import play.mvc.Result;

public class AgentConfigRequest extends SuspendedRequest {
    /**
     * Set once at construction, in epoch milliseconds from the system clock.
     */
    protected long requestStartTime = System.currentTimeMillis();

    public AgentConfigRequest(CompletableFuture<Result> resultFuture) {
        super(resultFuture);
    }

    public long getRequestStartTime() {
        return requestStartTime;
    }
}
