/*
 * Exposes webhook notification settings over HTTP, handing every operation to one shared
 * NotificationWebhookConfigProvider singleton. Request bodies arrive raw and are turned into a
 * NotificationWebhookConfigRequest by parseBody. That request goes to the provider together with
 * the acting user from getUser, while webhook ids come from the path as strings and are converted
 * with UUID.fromString. Each handler declares either VIEW or EDIT access on WEBHOOK_CONFIG. The
 * controller holds no state beyond the provider reference, so its handlers need no particular call
 * order.
 */
package controllers;

import com.vmware.loginsight.aaa.vidm.commons.ResponseCode;
import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.SuccessBody;
import com.vmware.loginsight.api.providers.notification.webhookconfig.NotificationWebhookConfigProvider;
import com.vmware.loginsight.api.providers.notification.webhookconfig.NotificationWebhookConfigRequest;
import com.vmware.loginsight.notifications.NotificationResponse;
import com.vmware.loginsight.rbac.Capability;

import java.util.List;
import java.util.UUID;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Supported
@Authentication.Restriction(permission = "WEBHOOK_CONFIG", access = Capability.Access.VIEW)
public class NotificationWebhookConfigController extends APIController {

    /**
     * Public and static, so every handler shares the one provider instance obtained when the class
     * initializes.
     */
    public final static NotificationWebhookConfigProvider provider = NotificationWebhookConfigProvider.getInstance();


    @Authentication.Restriction(permission = "WEBHOOK_CONFIG", access = Capability.Access.EDIT)
    public Result createConfig(Http.Request request) throws ApiProvidersException {
        NotificationWebhookConfigRequest notificationWebhookConfigRequest =
                parseBody(request, NotificationWebhookConfigRequest.class);
        // The reply is a fixed confirmation string rather than the created webhook, so a client
        // must read the configs back to see what was stored.
        provider.createWebhookConfig(notificationWebhookConfigRequest, getUser(request));
        return ok("Successfully created webhook.");
    }

    @Authentication.Restriction(permission = "WEBHOOK_CONFIG", access = Capability.Access.VIEW)
    public Result getConfig() throws ApiProvidersException {
        return ok(provider.getWebhookConfig());
    }

    @Authentication.Restriction(permission = "WEBHOOK_CONFIG", access = Capability.Access.VIEW)
    public Result getAllConfigs() throws ApiProvidersException {
        return ok(provider.getAllWebhookConfigs());
    }

    @Authentication.Restriction(permission = "WEBHOOK_CONFIG", access = Capability.Access.VIEW)
    public Result getWebhookConfig(Http.Request request, String webhookId) throws ApiProvidersException {
        // UUID.fromString throws IllegalArgumentException for a malformed id such as "abc" before
        // the provider is consulted, and that exception is not an ApiProvidersException.
        return ok(provider.getWebhook(UUID.fromString(webhookId)));
    }

    @Authentication.Restriction(permission = "WEBHOOK_CONFIG", access = Capability.Access.EDIT)
    public Result updateConfig(Http.Request request) throws ApiProvidersException {
        NotificationWebhookConfigRequest notificationWebhookConfigRequest =
                parseBody(request, NotificationWebhookConfigRequest.class);
        // After the write, a second provider call reads the config back, so the reply shows what
        // the provider holds rather than echoing the request.
        provider.setWebhookConfig(notificationWebhookConfigRequest, getUser(request));
        return ok(provider.getWebhookConfig());
    }

    @Authentication.Restriction(permission = "WEBHOOK_CONFIG", access = Capability.Access.EDIT)
    public Result updateWebhook(Http.Request request, String webhookId) throws ApiProvidersException {
        NotificationWebhookConfigRequest notificationWebhookConfigRequest =
                parseBody(request, NotificationWebhookConfigRequest.class);
        // The path id selects the webhook and the body supplies the values; the reply is whatever
        // editWebhookConfig returns.
        return ok(provider.editWebhookConfig(notificationWebhookConfigRequest, UUID.fromString(webhookId), getUser(request)));
    }

    @Authentication.Restriction(permission = "WEBHOOK_CONFIG", access = Capability.Access.EDIT)
    public Result deleteWebhook(Http.Request request, String webhookId, boolean force) throws ApiProvidersException {
        // The force flag from the route is passed through unchanged, and a successful delete
        // answers with an empty 200.
        provider.deleteWebhookConfig(UUID.fromString(webhookId), getUser(request), force);
        return ok();
    }

    @Authentication.Restriction(permission = "WEBHOOK_CONFIG", access = Capability.Access.EDIT)
    public Result deleteConfig(Http.Request request) throws ApiProvidersException {
        NotificationWebhookConfigRequest notificationWebhookConfigRequest =
                parseBody(request, NotificationWebhookConfigRequest.class);
        // Makes the same setWebhookConfig call as updateConfig with the client-supplied body, but
        // answers with an empty 200 instead of reading the config back.
        provider.setWebhookConfig(notificationWebhookConfigRequest, getUser(request));
        return ok();
    }

    @Authentication.Restriction(permission = "WEBHOOK_CONFIG", access = Capability.Access.EDIT)
    public Result getWebhookAlerts(Http.Request request, String webhookId) throws ApiProvidersException {
        // Declares EDIT access, while the other lookups by webhook id declare VIEW.
        return ok(provider.getWebhookAlerts(UUID.fromString(webhookId)));
    }

    @Authentication.Restriction(permission = "WEBHOOK_CONFIG", access = Capability.Access.EDIT)
    public Result sendTestAlert(Http.Request request) throws ApiProvidersException {
        NotificationWebhookConfigRequest webhookRequest = parseBody(request, NotificationWebhookConfigRequest.class);

        // Returns the provider's NotificationResponse list as is, so an empty list and a list of
        // failures both come back with status 200.
        return ok(provider.sendTestAlert(webhookRequest, getUser(request)));
    }

    @Authentication.Restriction(permission = "WEBHOOK_CONFIG", access = Capability.Access.VIEW)
    public Result sendTestAlertUI(Http.Request request) throws ApiProvidersException {
        NotificationWebhookConfigRequest webhookRequest = parseBody(request, NotificationWebhookConfigRequest.class);
        List<NotificationResponse> list = provider.sendTestAlert(webhookRequest, getUser(request));
        // An empty list from the provider counts as a passed test and is wrapped in a SuccessBody
        // message.
        if (list.isEmpty())
            return ok(new SuccessBody("Test Successful."));

        // Any entries make the reply use the status value of ResponseCode.CERTIFICATE_REQUIRED
        // with the list as body, so callers can tell a failed test from a passed one by status
        // alone.
        return status(ResponseCode.CERTIFICATE_REQUIRED.getValue(), list);
    }

}
