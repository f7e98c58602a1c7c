/*
 * Exposes alerts over HTTP: listing, reading, creating, updating and deleting alerts, batch
 * subscription changes, test sends, alert history records, and a lookup of Operations objects.
 * Every action is gated by an ALERTS permission annotation, VIEW for reads and EDIT for changes.
 * Each action converts path strings to UUIDs, turns the raw body into a typed request with
 * parseBody where one is needed, and hands the work to one shared AlertsProvider. The provider's
 * return value becomes the response body, and any ApiProvidersException it throws propagates out
 * of the action unchanged. Only loadVropsObjects does work of its own, checking the Operations
 * integration config before calling the provider.
 */
package controllers.v2;

import com.vmware.loginsight.alerts.AlertHistoryRecord;
import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.v2.providers.alerts.AlertBatchUpdateRequest;
import com.vmware.loginsight.api.v2.providers.alerts.AlertsProvider;
import com.vmware.loginsight.api.v2.providers.alerts.AlertsRequest;
import com.vmware.loginsight.api.v2.providers.alerts.AlertsResponse;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.config.VropsConfig;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.rbac.Capability;

import controllers.APIController;

import java.util.UUID;

import org.apache.logging.log4j.Logger;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

/**
 * Bodies arrive unparsed; each action that needs one turns it into its request type through
 * parseBody.
 */
@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.TechPreview
public class AlertsController extends APIController {
    private static final Logger logger = CustomLogger.getLogger(AlertsController.class);
    /**
     * One provider instance serves every request; the controller keeps no per-request state.
     */
    private static final AlertsProvider alertsProvider = AlertsProvider.getInstance();
    /**
     * Shared by the log messages and the error texts of loadVropsObjects.
     */
    private static final String OPS_PRODUCT_NAME = "VMware Aria Operations";

    @Authentication.Restriction(permission = "ALERTS", access = Capability.Access.VIEW)
    public Result getAlerts(Http.Request request) throws ApiProvidersException {
        return ok(alertsProvider.getAlerts(getUser(request)));
    }

    @Authentication.Restriction(permission = "ALERTS", access = Capability.Access.VIEW)
    public Result getAlert(Http.Request request, String alertUuid) throws ApiProvidersException {
        // UUID.fromString throws IllegalArgumentException for a malformed id, so the provider is
        // never reached with one.
        return ok(alertsProvider.getAlert(getUser(request), UUID.fromString(alertUuid)));
    }

    @Authentication.Restriction(permission = "ALERTS", access = Capability.Access.EDIT)
    public Result createAlert(Http.Request request) throws ApiProvidersException {
        AlertsRequest req = parseBody(request, AlertsRequest.class);
        // The provider's value is wrapped in an AlertsResponse and sent with 201 Created.
        AlertsResponse alertResponse = new AlertsResponse(alertsProvider.createAlert(req, getUser(request)));
        return created(alertResponse);
    }

    @Authentication.Restriction(permission = "ALERTS", access = Capability.Access.EDIT)
    public Result deleteAlert(Http.Request request, String alertUuid) throws ApiProvidersException {
        // Delete answers an empty 200 once the provider returns.
        alertsProvider.deleteAlert(getUser(request), UUID.fromString(alertUuid));
        return ok();
    }

    @Authentication.Restriction(permission = "ALERTS", access = Capability.Access.EDIT)
    public Result batchSubscribe(Http.Request request) throws ApiProvidersException {
        AlertBatchUpdateRequest req = parseBody(request, AlertBatchUpdateRequest.class);
        return ok(alertsProvider.batchSubscribe(req, getUser(request)));
    }

    @Authentication.Restriction(permission = "ALERTS", access = Capability.Access.EDIT)
    public Result updateAlert(Http.Request request, String alertUuid) throws ApiProvidersException {
        AlertsRequest req = parseBody(request, AlertsRequest.class);
        // Unlike create, the provider already returns an AlertsResponse, which goes out as is with
        // 200.
        AlertsResponse alertResponse = alertsProvider.updateAlert(UUID.fromString(alertUuid), req, getUser(request));
        return ok(alertResponse);
    }

    @Authentication.Restriction(permission = "ALERTS", access = Capability.Access.EDIT)
    public Result sendTestAlert(Http.Request request) throws ApiProvidersException {
        AlertsRequest req = parseBody(request, AlertsRequest.class);
        // Same AlertsRequest shape as create and update, but sent to testAlert, whose result
        // becomes the body.
        return ok(alertsProvider.testAlert(req, getUser(request)));
    }

    @Authentication.Restriction(permission = "ALERTS", access = Capability.Access.VIEW)
    public Result getAlertHistoryRecords(Http.Request request, String alertUuid, int limit, long fromTimestamp) throws ApiProvidersException {
        // limit and fromTimestamp pass through without range checks here, and no user is handed to
        // the provider for history calls.
        return ok(alertsProvider.getAlertHistoryRecords(UUID.fromString(alertUuid), limit, fromTimestamp));
    }

    /**
     * The internal history-record actions address one record by alert UUID plus the record's
     * timestamp.
     */
    @LifeCycle.Internal
    @Authentication.Restriction(permission = "ALERTS", access = Capability.Access.VIEW)
    public Result getAlertHistoryRecord(Http.Request request, String alertUuid, long recordTimestamp) throws ApiProvidersException {
        return ok(alertsProvider.getAlertHistoryRecord(UUID.fromString(alertUuid), recordTimestamp));
    }

    @LifeCycle.Internal
    @Authentication.Restriction(permission = "ALERTS", access = Capability.Access.EDIT)
    public Result deleteAlertHistoryRecord(Http.Request request, String alertUuid, long recordTimestamp) throws ApiProvidersException {
        alertsProvider.deleteAlertHistoryRecord(UUID.fromString(alertUuid), recordTimestamp);
        return ok();
    }

    @LifeCycle.Internal
    @Authentication.Restriction(permission = "ALERTS", access = Capability.Access.EDIT)
    public Result updateAlertHistoryRecord(Http.Request request, String alertUuid, long recordTimestamp) throws ApiProvidersException {
        // The body is read straight into an AlertHistoryRecord rather than a request wrapper.
        AlertHistoryRecord record = parseBody(request, AlertHistoryRecord.class);
        alertsProvider.updateAlertHistoryRecord(UUID.fromString(alertUuid), recordTimestamp, record);
        return ok();
    }
    
    @LifeCycle.Internal
    @Authentication.Restriction(permission = "ALERTS", access = Capability.Access.VIEW)
    public Result loadVropsObjects(Http.Request request, String nameFilter, boolean activeOnly, Integer pageSize, Integer pageNumber) throws ApiProvidersException {
        // Declared outside the try so the config read inside it is still in scope for the provider
        // call below.
        VropsConfig vRopsConfig = null;
        try {
            vRopsConfig = APIConfigManager.getInstance().getVRopsConfig();

            // A missing or disabled integration answers 422 with a plain message and never reaches
            // the provider.
            if (vRopsConfig == null || !vRopsConfig.getEnabled()) {
                logger.warn("Failed to load " + OPS_PRODUCT_NAME + " object list, integration isn't configured");

                return status(
                        ApiProvidersException.HttpResponseCode.UNPROCESSABLE_ENTITY.getStatusCode(),
                        "Failed to load " + OPS_PRODUCT_NAME + " object list, integration isn't configured"
                );
            }
        } catch (MissingConfigurationException e) {
            // A failed config read is logged with its cause and reported as an internal error,
            // kept apart from the not-configured 422.
            logger.error("Failed to load " + OPS_PRODUCT_NAME + " object list", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                    "Failed to load " + OPS_PRODUCT_NAME + " object list");
        }
        // Here vRopsConfig is known to be non-null and enabled; nameFilter, activeOnly and the
        // nullable Integer paging values go through unchanged.
        return ok(alertsProvider.loadVropsObjects(nameFilter, activeOnly, pageSize, pageNumber, vRopsConfig));
    }
}
