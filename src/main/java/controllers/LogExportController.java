/*
 * Creates, lists, reads, updates email notifications for, and cancels log export tasks through the
 * LogExportProvider singleton, passing the requesting user to every provider call. Request bodies
 * go through InMemoryRawParser rather than the raw parser the other controllers use. Creation and
 * the two changing endpoints require EXPORT edit access. Reads fall under the class-level EXPORT
 * view restriction plus authentication.
 */
package controllers;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.logExport.LogExportProvider;
import com.vmware.loginsight.api.providers.logExport.LogExportRequest;
import com.vmware.loginsight.api.providers.logExport.LogExportResponse;
import com.vmware.loginsight.rbac.Capability;

import java.util.List;

import org.apache.thrift.TException;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(InMemoryRawParser.class)
@LifeCycle.TechPreview
@Authentication.Restriction(permission = "EXPORT", access = Capability.Access.VIEW)
public class LogExportController extends APIController {
    /**
     * Fetched once per controller instance rather than on each request.
     */
    private final LogExportProvider logExportProvider = LogExportProvider.getInstance();

    @LifeCycle.TechPreview
    @Authentication.Restriction(permission = "EXPORT", access = Capability.Access.EDIT)
    public Result createExportTask(Http.Request request) throws ApiProvidersException, TException {
        LogExportRequest logExportRequest = parseBody(request, LogExportRequest.class);
        LogExportResponse logExportResponse = logExportProvider.createExportTask(logExportRequest, getUser(request));
        // A new task is answered with 201 and the provider's response.
        return created(logExportResponse);
    }

    @Authentication.Authenticated
    @LifeCycle.TechPreview
    public Result getExportTasks(Http.Request request) throws Exception {
        // The list comes back exactly as the provider returns it for this user.
        List<LogExportResponse> logExportList = logExportProvider.getExportTasks(getUser(request));
        return ok(logExportList);
    }

    @Authentication.Authenticated
    @LifeCycle.TechPreview
    public Result getExportTaskByUuid(Http.Request request, String uuid) throws ApiProvidersException, TException {
        // The task is looked up by the uuid from the path, together with the requesting user.
        LogExportResponse logExportResponse = logExportProvider.getExportTaskById(uuid, getUser(request));
        return ok(logExportResponse);
    }

    @Authentication.Authenticated
    @LifeCycle.TechPreview
    @Authentication.Restriction(permission = "EXPORT", access = Capability.Access.EDIT)
    public Result updateEmailNotificationSettings(Http.Request request, String uuid)
            throws ApiProvidersException, TException {
        // The email update reuses the LogExportRequest body type rather than a dedicated request
        // type.
        LogExportRequest logExportEmailUpdateRequest = parseBody(request, LogExportRequest.class);
        LogExportResponse logExportResponse =
                logExportProvider.updateTaskEmailNotification(uuid, logExportEmailUpdateRequest, getUser(request));
        return ok(logExportResponse);
    }

    @Authentication.Authenticated
    @LifeCycle.TechPreview
    @Authentication.Restriction(permission = "EXPORT", access = Capability.Access.EDIT)
    public Result cancelExportTask(Http.Request request, String uuid) throws Exception {
        logExportProvider.cancelExportTask(uuid, getUser(request));
        // Returns 204 with no body once the provider call completes.
        return noContent();
    }

}
