/*
 * Serves the support bundle API: it lists the available bundle manifests, starts a bundle stream
 * and cancels one by file name. Starting a stream validates the request body, then hands a new
 * CompletableFuture, the request and the calling user to the StreamingFileManager singleton. It
 * returns that future, so the HTTP response is sent whenever the manager completes it. Cancelling
 * turns the file name back into the bundle name the manager tracks and asks it to stop; starting
 * and cancelling need CLUSTER edit access, while listing needs only view access.
 */
package controllers;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ErrorBody;
import com.vmware.loginsight.api.providers.ValidationErrors;
import com.vmware.loginsight.api.providers.support.StreamBundleRequest;
import com.vmware.loginsight.api.providers.support.StreamingFileContext;
import com.vmware.loginsight.api.providers.support.StreamingFileManager;
import com.vmware.loginsight.api.providers.support.SupportBundleProvider;
import com.vmware.loginsight.commons.StringUtils;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.rbac.Capability;

import java.util.concurrent.CompletableFuture;

import org.apache.logging.log4j.Logger;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Supported
@Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.VIEW)
public class SupportBundleController extends APIController {
    private static final Logger logger = CustomLogger.getLogger(SupportBundleController.class);

    /**
     * Return list of supported bundle manifest ids
     *
     * @throws ApiProvidersException
     *
     * @see com.vmware.loginsight.api.providers.support.SupportBundleProvider#getVMSupportManifests()
     */
    public Result getManifests() throws ApiProvidersException {
        return ok(SupportBundleProvider.getInstance().getVMSupportManifests());
    }

    /**
     * Starts streaming the requested bundle and returns its payload, eg archive as stream.
     *
     * @throws ApiProvidersException
     *
     * @see com.vmware.loginsight.api.providers.support.StreamingFileManager#startStream(StreamingFileContext)
     */
    @Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.EDIT)
    public CompletableFuture<Result> newBundleStream(Http.Request request) throws ApiProvidersException {
        StreamBundleRequest bundleRequest = parseDefaultBody(request, StreamBundleRequest.class);

        ValidationErrors vErrors = bundleRequest.getValidationErrors();

        // Any field error stops the request with a 400 FIELD_ERROR response that carries every
        // collected error, before a stream is started.
        if (vErrors.hasErrors()) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, ErrorBody.ErrorCode.FIELD_ERROR,
                    vErrors.getErrors(),
                    "Some fields have incorrect values");
        }

        // The future is returned while still incomplete; the request thread does not wait for the
        // bundle, and the response is whatever StreamingFileManager later completes it with.
        CompletableFuture<Result> resultFuture = new CompletableFuture<>();
        logger.debug("VM-Support bundle is requested via API");
        StreamingFileManager.getInstance().startStream(new StreamingFileContext(resultFuture, bundleRequest, getUser(request)));
        return resultFuture;
    }

    /**
     * Stops streaming file as appliance/vm-support-bundles.
     *
     * @param filename Should be provided from "Content-disposition" header of POST appliance/vm-support-bundles call.
     *
     * @return HTTP 200 or HTTP 404
     *
     * @throws ApiProvidersException
     *
     * @see com.vmware.loginsight.api.providers.support.StreamingFileManager#stopStream(String)
     */
    @LifeCycle.TechPreview
    @Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.EDIT)
    public Result cancelBundleStream(String filename) throws ApiProvidersException {
        String bundleName = filename;
        // Both suffix checks test the original filename, and no name ends with both suffixes, so
        // at most one of them changes bundleName; a name with neither suffix is passed on
        // unchanged.
        if (StringUtils.notEmpty(filename) && filename.toLowerCase().endsWith(".tgz")) {
            bundleName = filename.substring(0, filename.length() - 4);
        }
        if (StringUtils.notEmpty(filename) && filename.toLowerCase().endsWith(".tar.gz")) {
            bundleName = filename.substring(0, filename.length() - 7);
        }

        // This also rejects a null or empty filename, since bundleName then still holds that
        // value.
        if (StringUtils.empty(bundleName)) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, "Bundle file-name should not be empty. Use the Content-disposition header's filename from POST appliance/vm-support-bundles response.");
        }

        boolean success  = StreamingFileManager.getInstance().stopStream(bundleName);
        // stopStream returning true gives 200, and false gives 404.
        return success ? ok() : notFound();
    }

}
