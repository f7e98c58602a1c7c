/*
 * Body of a request to trust the certificate a remote server presents at hostname:port.
 */
package com.vmware.loginsight.api.providers.certificate;

public class AcceptServerCertificateRequest {
    private String hostname;
    /**
     * Must be present; acceptServerCertificate answers 400 when it or the hostname is missing.
     */
    private Integer port;
    /**
     * Only named in the log line of an accepted certificate; it does not change how the
     * certificate is fetched.
     */
    private String certificateProvider;

    /**
     * Lets a JSON mapper build the request before it fills the fields.
     */
    public AcceptServerCertificateRequest() {
    }

    public AcceptServerCertificateRequest(String hostname, Integer port, String certificateProvider) {
        this.hostname = hostname;
        this.port = port;
        this.certificateProvider = certificateProvider;
    }

    public String getHostname() {
        return hostname;
    }

    public Integer getPort() {
        return port;
    }

    public String getCertificateProvider() {
        return certificateProvider;
    }
}
