/*
 * Manages the truststore: lists, looks up, adds and removes trusted certificates.
 */
package com.vmware.loginsight.api.providers.certificate;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.List;
import java.util.Map;

public class CertificateProvider {
    private static final CertificateProvider instance = new CertificateProvider();

    public static CertificateProvider getInstance() {
        return instance;
    }

    public List<Map<String, Object>> getTrustedCertificates() throws ApiProvidersException {
        throw notImplemented();
    }

    public Map<String, Object> getTrustedCertificate(String thumbprint) throws ApiProvidersException {
        throw notImplemented();
    }

    public void deleteTrustedCertificate(String thumbprint, RBACUser user) throws ApiProvidersException {
        throw notImplemented();
    }

    public void trustCertificate(TrustCertificateRequest request, RBACUser user) throws ApiProvidersException {
        throw notImplemented();
    }

    public void acceptServerCertificate(AcceptServerCertificateRequest request, RBACUser user) throws ApiProvidersException {
        throw notImplemented();
    }

    private static ApiProvidersException notImplemented() {
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Not implemented yet");
    }
}
