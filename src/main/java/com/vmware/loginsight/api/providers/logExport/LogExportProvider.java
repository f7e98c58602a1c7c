/*
 * Creates, lists, updates and cancels log export tasks.
 */
package com.vmware.loginsight.api.providers.logExport;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.List;

import org.apache.thrift.TException;

public class LogExportProvider {
    private static final LogExportProvider INSTANCE = new LogExportProvider();

    public static LogExportProvider getInstance() {
        return INSTANCE;
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }

    public LogExportResponse createExportTask(LogExportRequest request, RBACUser user)
            throws ApiProvidersException, TException {
        throw notImplemented();
    }

    public List<LogExportResponse> getExportTasks(RBACUser user) throws ApiProvidersException, TException {
        throw notImplemented();
    }

    public LogExportResponse getExportTaskById(String uuid, RBACUser user) throws ApiProvidersException, TException {
        throw notImplemented();
    }

    public LogExportResponse updateTaskEmailNotification(String uuid, LogExportRequest request, RBACUser user)
            throws ApiProvidersException, TException {
        throw notImplemented();
    }

    public void cancelExportTask(String uuid, RBACUser user) throws ApiProvidersException, TException {
        throw notImplemented();
    }
}
