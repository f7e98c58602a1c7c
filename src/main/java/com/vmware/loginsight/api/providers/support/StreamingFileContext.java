/*
 * One support bundle stream: the pending HTTP result, the request and the user asking for it.
 */
package com.vmware.loginsight.api.providers.support;

import com.vmware.loginsight.rbac.RBACUser;

import java.util.concurrent.CompletableFuture;

import play.mvc.Result;

/**
 * Carries what StreamingFileManager.startStream needs. The manager completes resultFuture with a
 * chunked gzip response, takes the manifests from request and logs the user's name. The future is
 * completed as soon as that response is built, not once the bundle has been fully written.
 */
public class StreamingFileContext {
    private final CompletableFuture<Result> resultFuture;
    private final StreamBundleRequest request;
    private final RBACUser user;

    public StreamingFileContext(CompletableFuture<Result> resultFuture, StreamBundleRequest request, RBACUser user) {
        this.resultFuture = resultFuture;
        this.request = request;
        this.user = user;
    }

    public CompletableFuture<Result> getResultFuture() {
        return resultFuture;
    }

    public StreamBundleRequest getRequest() {
        return request;
    }

    public RBACUser getUser() {
        return user;
    }
}
