/*
 * Body of a request to add a certificate to the truststore.
 */
package com.vmware.loginsight.api.providers.certificate;

public class TrustCertificateRequest {
    /** The certificate, PEM encoded. */
    private String certificate;

    public TrustCertificateRequest() {
    }

    public String getCertificate() {
        return certificate == null ? "" : certificate;
    }
}
