/*
 * A request whose answer is given later: it holds the future that completes the Play result.
 */
package com.vmware.loginsight.api.providers;

import java.util.concurrent.CompletableFuture;

import play.mvc.Result;

public class SuspendedRequest {

    protected final CompletableFuture<Result> resultFuture;

    public SuspendedRequest(CompletableFuture<Result> resultFuture) {
        this.resultFuture = resultFuture;
    }
}
