/*
 * Exposes data set create, read, update and delete endpoints by parsing the request and handing
 * it, with the acting user from getUser, to one shared RBACDataSetsProvider singleton whose return
 * value becomes the response body. VIEW on ACCESS_CONTROL covers the two reads through the
 * class-level restriction; the three writes require EDIT.
 */
package controllers;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.rbac.RBACDataSetsProvider;
import com.vmware.loginsight.api.providers.rbac.RBACRequest;
import com.vmware.loginsight.rbac.Capability;

import java.util.UUID;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.TechPreview
@Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.VIEW)
public class DataSetsController extends APIController {
    /**
     * Fetched once at class load and shared by all requests.
     */
    private static RBACDataSetsProvider provider = RBACDataSetsProvider.getInstance();

    public Result getAll() throws ApiProvidersException {
        return ok(provider.getAllDataSets());
    }

    public Result getDataSet(UUID dataSetId) throws ApiProvidersException {
        return ok(provider.getDataSet(dataSetId));
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result createDataSet(Http.Request request) throws ApiProvidersException {
        RBACRequest.UpsertDataSetRequest upsertDataSetRequest = parseBody(request, RBACRequest.UpsertDataSetRequest.class);
        // Answers 201 with what the provider returns for the new data set.
        return created(provider.createDataSet(upsertDataSetRequest, getUser(request)));
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result updateDataSet(Http.Request request, UUID dataSetId) throws ApiProvidersException {
        RBACRequest.UpsertDataSetRequest upsertDataSetRequest = parseBody(request, RBACRequest.UpsertDataSetRequest.class);
        // Create and update parse the same UpsertDataSetRequest; update differs only by passing
        // the path id.
        return ok(provider.updateDataSet(dataSetId, upsertDataSetRequest, getUser(request)));
    }

    @Authentication.Restriction(permission = "ACCESS_CONTROL", access = Capability.Access.EDIT)
    public Result deleteDataSet(Http.Request request, UUID dataSetId) throws ApiProvidersException {
        provider.deleteDataSet(dataSetId, getUser(request));
        // Responds 200 with an empty body once the provider returns without throwing.
        return ok();
    }
}
