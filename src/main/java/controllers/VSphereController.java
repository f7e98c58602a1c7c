/*
 * Manages a set of integration configurations addressed by an identifier string, and the per-host
 * settings under each, by passing every action to the shared VsphereProvider. Class-level view
 * access covers reads and the connection test, and every change carries an edit restriction.
 * Single-item writes build a message from the provider's Info and Warning strings. The batch
 * actions return the provider's batch object and pick the HTTP status from its contents. Route
 * values such as the identifier, host name and uuid are supplied separately from the parsed body
 * and take precedence where both exist.
 */
package controllers;

import com.vmware.loginsight.aaa.vidm.commons.ResponseCode;
import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.BatchConfigResponse;
import com.vmware.loginsight.api.providers.BatchHostConfigResponse;
import com.vmware.loginsight.api.providers.SuccessBody;
import com.vmware.loginsight.api.providers.vsphere.BatchConfigureEsxiRequest;
import com.vmware.loginsight.api.providers.vsphere.ConfigureAllEsxiRequest;
import com.vmware.loginsight.api.providers.vsphere.ConfigureEsxiRequest;
import com.vmware.loginsight.api.providers.vsphere.VSphereConfigResponse;
import com.vmware.loginsight.api.providers.vsphere.VSphereRequest;
import com.vmware.loginsight.api.providers.vsphere.VsphereProvider;
import com.vmware.loginsight.rbac.Capability;

import java.util.UUID;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

/*
 VSphereController implementation.
*/

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Supported
@Authentication.Restriction(permission = "VSPHERE_INTEGRATION", access = Capability.Access.VIEW)
public class VSphereController extends APIController {

  private static final VsphereProvider provider = VsphereProvider.getInstance();

  public Result getConfigurations() throws ApiProvidersException {
    return ok(provider.getConfigurations());
  }

  @Authentication.Restriction(permission = "VSPHERE_INTEGRATION", access = Capability.Access.EDIT)
  public Result addConfiguration(Http.Request request) throws ApiProvidersException {
    VSphereRequest vSphereRequest = parseBody(request, VSphereRequest.class);
    // Returned as a plain string body with 201, unlike delete and test, which wrap theirs in
    // SuccessBody.
    String responseMessage =
        "Successfully added new vCenter Server integration configuration.";
    VSphereConfigResponse response = provider.addConfiguration(vSphereRequest);
    if (!response.getInfo().isEmpty()) {
      responseMessage = responseMessage + "\n Info: " + response.getInfo();
    }
    if (!response.getWarning().isEmpty()) {
      responseMessage = responseMessage + "\n Warning: " + response.getWarning();
    }
    return created(responseMessage);
  }

  @Authentication.Restriction(permission = "VSPHERE_INTEGRATION", access = Capability.Access.EDIT)
  public Result updateConfiguration(Http.Request request, String identifier) throws ApiProvidersException {
    VSphereRequest vSphereRequest = parseBody(request, VSphereRequest.class);
    String responseMessage =
        "Successfully updated vCenter Server integration configuration for "
            + identifier;
    // The route identifier, not the body, selects which configuration is updated, and it is echoed
    // into the message; identifier "vc1" gives "...configuration for vc1".
    VSphereConfigResponse response =
        provider.updateConfiguration(vSphereRequest, identifier);
    if (!response.getInfo().isEmpty()) {
      responseMessage = responseMessage + "\n Info: " + response.getInfo();
    }
    if (!response.getWarning().isEmpty()) {
      responseMessage = responseMessage + "\n Warning: " + response.getWarning();
    }
    return ok(responseMessage);
  }

  @Authentication.Restriction(permission = "VSPHERE_INTEGRATION", access = Capability.Access.EDIT)
  public Result deleteConfiguration(Http.Request request, String identifier, boolean removeEsxiHostsConfiguration) throws ApiProvidersException {
    VSphereRequest vSphereRequest = parseBody(request, VSphereRequest.class);
    String responseMessage =
        "Successfully removed vCenter Server integration configuration for "
            + identifier;
    // Only the route identifier and the removeEsxiHostsConfiguration flag reach the provider.
    VSphereConfigResponse response = provider.deleteConfiguration(identifier, removeEsxiHostsConfiguration);
    if (!response.getInfo().isEmpty()) {
      responseMessage = responseMessage + "\n Info: " + response.getInfo();
    }
    if (!response.getWarning().isEmpty()) {
      responseMessage = responseMessage + "\n Warning: " + response.getWarning();
    }
    return ok(new SuccessBody(responseMessage));
  }

  @Authentication.Restriction(permission = "VSPHERE_INTEGRATION", access = Capability.Access.EDIT)
  public Result batchDeleteConfiguration(String ids, boolean removeEsxiHostsConfiguration) throws ApiProvidersException {
    String responseMessage =
            "Successfully removed vCenter Server integration configuration(s)";
    // ids arrives as one route string and is passed through whole; splitting it into identifiers
    // is left to the provider.
    BatchConfigResponse batchConfigResponse = provider.batchDeleteConfiguration(ids, removeEsxiHostsConfiguration);
    // Only a status equal to the SUCCESS code is answered with that code; any other value is
    // answered with MULTI_STATUS, and in both cases the batch object is the body.
    if(batchConfigResponse.getStatus() == ResponseCode.SUCCESS.getValue()) {
      return status(ResponseCode.SUCCESS.getValue(), batchConfigResponse);
    }
    return status(ResponseCode.MULTI_STATUS.getValue(), batchConfigResponse);
  }

  public Result getConfiguration(String identifier) throws ApiProvidersException {
    return ok(provider.getConfiguration(identifier));
  }

  @Authentication.Restriction(permission = "VSPHERE_INTEGRATION", access = Capability.Access.EDIT)
  public Result updateHosts(Http.Request request, String identifier) throws ApiProvidersException {
    ConfigureAllEsxiRequest configureAllEsxiRequest = parseBody(request, ConfigureAllEsxiRequest.class);
    // The route identifier picks the configuration whose hosts are all updated from the single
    // ConfigureAllEsxiRequest.
    return ok(provider.updateHosts(configureAllEsxiRequest, identifier));
  }

  public Result getHosts(String identifier) throws ApiProvidersException {
    return ok(provider.getHosts(identifier));
  }

  @LifeCycle.Internal
  public Result getHostsForNewVC(Http.Request request) throws ApiProvidersException {
    // Takes connection details from the body instead of an identifier, so hosts can be listed for
    // a configuration that is not addressed by a stored identifier.
    VSphereRequest vSphereRequest = parseBody(request, VSphereRequest.class);
    return ok(provider.getHostsForNewVC(vSphereRequest));
  }

  @Authentication.Restriction(permission = "VSPHERE_INTEGRATION", access = Capability.Access.EDIT)
  public Result updateHost(Http.Request request, String identifier,String esxiHost) throws ApiProvidersException {
    ConfigureEsxiRequest configureEsxiRequest = parseBody(request, ConfigureEsxiRequest.class);
    // The host name from the route overwrites any host named in the body, so the URL alone decides
    // which host changes.
    configureEsxiRequest.setEsxiHost(esxiHost);
    return ok(provider.updateHost(configureEsxiRequest, identifier));
  }

  public Result getHost(String identifier,String esxiHost) throws ApiProvidersException {
    return ok(provider.getHost(identifier,esxiHost));
  }

  @Authentication.Restriction(permission = "VSPHERE_INTEGRATION", access = Capability.Access.EDIT)
  public Result batchHostConfiguration(Http.Request request, String uuid) throws ApiProvidersException {
    BatchConfigureEsxiRequest batchConfigureEsxiRequest =
        parseBody(request, BatchConfigureEsxiRequest.class);
    // UUID.fromString throws IllegalArgumentException on a malformed route value, so bad input
    // fails before the provider is called.
    batchConfigureEsxiRequest.setUuid(UUID.fromString(uuid));
    BatchHostConfigResponse batchHostConfigResponse = provider.batchUpdateHosts(batchConfigureEsxiRequest);
    // An empty multistatus list yields 201; any entry switches the reply to MULTI_STATUS with the
    // same body.
    if (batchHostConfigResponse.getMultistatus().isEmpty()) {
      return status(ResponseCode.CREATED.getValue(), batchHostConfigResponse);
    }
    return status(ResponseCode.MULTI_STATUS.getValue(), batchHostConfigResponse);
  }

  public Result testVsphereConnection(Http.Request request) throws ApiProvidersException {
    VSphereRequest vSphereRequest = parseBody(request, VSphereRequest.class); 
    String responseMessage = "Test Successful.";
    // No edit restriction here, so view access is enough to test connection details.
    VSphereConfigResponse response = provider.testVsphereConnection(vSphereRequest);
    if (!response.getInfo().isEmpty()) {
      responseMessage = responseMessage + "\n Info: " + response.getInfo();
    }
    if (!response.getWarning().isEmpty()) {
      responseMessage = responseMessage + "\n Warning: " + response.getWarning();
    }
    return ok(new SuccessBody(responseMessage));
  }
}
