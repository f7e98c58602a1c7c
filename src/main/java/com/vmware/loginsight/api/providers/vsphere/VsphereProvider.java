/*
 * Manages virtualization-manager integrations, addressed by identifier, and the log forwarding
 * settings of their hosts.
 */
package com.vmware.loginsight.api.providers.vsphere;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.BatchConfigResponse;
import com.vmware.loginsight.api.providers.BatchHostConfigResponse;
import com.vmware.loginsight.api.v2.providers.vSphere.VsphereResponse;

import java.util.List;

public class VsphereProvider {
    private static final VsphereProvider instance = new VsphereProvider();

    public static VsphereProvider getInstance() {
        return instance;
    }

    public List<VsphereResponse> getConfigurations() throws ApiProvidersException {
        throw notImplemented();
    }

    public VsphereResponse getConfiguration(String identifier) throws ApiProvidersException {
        throw notImplemented();
    }

    public VSphereConfigResponse addConfiguration(VSphereRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public VSphereConfigResponse updateConfiguration(VSphereRequest request, String identifier)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public VSphereConfigResponse deleteConfiguration(String identifier, boolean removeEsxiHostsConfiguration)
            throws ApiProvidersException {
        throw notImplemented();
    }

    /**
     * ids: the identifiers to delete, in one string.
     */
    public BatchConfigResponse batchDeleteConfiguration(String ids, boolean removeEsxiHostsConfiguration)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public BatchHostConfigResponse updateHosts(ConfigureAllEsxiRequest request, String identifier)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public List<ConfigureEsxiRequest> getHosts(String identifier) throws ApiProvidersException {
        throw notImplemented();
    }

    public List<ConfigureEsxiRequest> getHostsForNewVC(VSphereRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public VSphereConfigResponse updateHost(ConfigureEsxiRequest request, String identifier)
            throws ApiProvidersException {
        throw notImplemented();
    }

    public ConfigureEsxiRequest getHost(String identifier, String esxiHost) throws ApiProvidersException {
        throw notImplemented();
    }

    public BatchHostConfigResponse batchUpdateHosts(BatchConfigureEsxiRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    public VSphereConfigResponse testVsphereConnection(VSphereRequest request) throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
