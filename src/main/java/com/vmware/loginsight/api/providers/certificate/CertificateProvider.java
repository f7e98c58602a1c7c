/*
 * Manages the truststore: lists, looks up, adds and removes trusted certificates.
 */
package com.vmware.loginsight.api.providers.certificate;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.rbac.RBACUser;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CertificateProvider {
    private static final CertificateProvider instance = new CertificateProvider();

    private Path trustStoreFile = Paths.get("run/truststore.p12");
    private char[] trustStorePassword = "changeit".toCharArray();

    public static CertificateProvider getInstance() {
        return instance;
    }

    /** Points the provider at the truststore file (settings loginsight.truststore.*). */
    public synchronized void setTrustStore(String file, String password) {
        trustStoreFile = Paths.get(file);
        trustStorePassword = password.toCharArray();
    }

    /** The truststore as stored; empty when the file does not exist yet. */
    public synchronized KeyStore loadTrustStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        if (Files.exists(trustStoreFile)) {
            try (InputStream in = Files.newInputStream(trustStoreFile)) {
                store.load(in, trustStorePassword);
            }
        } else {
            store.load(null, trustStorePassword);
        }
        return store;
    }

    /** A TLS context that trusts only the certificates of the product's truststore. */
    public SSLContext getSslContext() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(loadTrustStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        return context;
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
