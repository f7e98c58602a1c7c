/*
 * Manages the truststore: lists, looks up, adds and removes trusted certificates.
 */
package com.vmware.loginsight.api.providers.certificate;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.AuditLogger;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.rbac.RBACUser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Hex;
import org.apache.logging.log4j.Logger;

/**
 * One instance serves the whole process, and every read reloads the truststore file. Each change
 * runs its load, change and save under the instance lock, so two concurrent changes cannot drop
 * each other's entry.
 */
public class CertificateProvider {
    private static final Logger logger = CustomLogger.getLogger(CertificateProvider.class);
    private static final CertificateProvider instance = new CertificateProvider();
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    private final AuditLogger auditLogger = new AuditLogger();

    /**
     * Used until setTrustStore replaces them; a relative path resolves against the working
     * directory.
     */
    private Path trustStoreFile = Paths.get("run/truststore.p12");
    private char[] trustStorePassword = "changeit".toCharArray();

    public static CertificateProvider getInstance() {
        return instance;
    }

    /** Points the provider at the truststore file (settings loginsight.truststore.*). */
    public synchronized void setTrustStore(String file, String password) {
        // Holds the same lock as the synchronized changes, so a new file cannot fall between the
        // load and the save of one change.
        trustStoreFile = Paths.get(file);
        trustStorePassword = password.toCharArray();
    }

    /** The truststore as stored; empty when the file does not exist yet. */
    public synchronized KeyStore loadTrustStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // A missing file gives an empty store, and the first certificate added creates the file
        // through save.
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
        // Built from the file at each call, so it sees certificates trusted since the last call;
        // no key managers are given, so no client certificate is offered.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(loadTrustStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        return context;
    }

    public List<Map<String, Object>> getTrustedCertificates() throws ApiProvidersException {
        List<Map<String, Object>> certificates = new ArrayList<>();
        KeyStore store = trustStore();
        try {
            for (String alias : Collections.list(store.aliases())) {
                // Every entry is read as an X.509 certificate, in the order the store lists its
                // aliases.
                certificates.add(describe((X509Certificate) store.getCertificate(alias)));
            }
        } catch (KeyStoreException e) {
            throw storeError(e);
        }
        return certificates;
    }

    public Map<String, Object> getTrustedCertificate(String thumbprint) throws ApiProvidersException {
        return describe(find(trustStore(), thumbprint));
    }

    public synchronized void deleteTrustedCertificate(String thumbprint, RBACUser user) throws ApiProvidersException {
        KeyStore store = trustStore();
        // Looked up first so that an unknown thumbprint answers 404.
        find(store, thumbprint);
        try {
            // Aliases are stored as lowercase hex, so a thumbprint given in uppercase, such as
            // AB12..., still matches ab12....
            store.deleteEntry(thumbprint.toLowerCase(Locale.ROOT));
        } catch (KeyStoreException e) {
            throw storeError(e);
        }
        save(store);
        // The audit entry is written only after the file is saved.
        auditLogger.logAudit("Removed trusted certificate " + thumbprint, user);
    }

    public void trustCertificate(TrustCertificateRequest request, RBACUser user) throws ApiProvidersException {
        X509Certificate certificate;
        try {
            // The text is read as ASCII bytes; a missing or malformed certificate, including a
            // null field, ends in the catch and answers 400.
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(request.getCertificate().getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "The certificate is not a valid PEM encoded X.509 certificate");
        }
        add(certificate, user);
    }

    /** Connects to the server over TLS and trusts the certificate it presents. */
    public void acceptServerCertificate(AcceptServerCertificateRequest request, RBACUser user) throws ApiProvidersException {
        if (request.getHostname() == null || request.getHostname().isBlank() || request.getPort() == null) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, "hostname and port are required");
        }
        // The presented certificate is trusted as received; its chain is not checked.
        add(fetchServerCertificate(request.getHostname(), request.getPort()), user);
        logger.info("Accepted the certificate of {}:{} for {}", request.getHostname(), request.getPort(),
                request.getCertificateProvider());
    }

    /** The certificate a server presents at host:port, whether trusted or not. */
    public X509Certificate fetchServerCertificate(String host, int port) throws ApiProvidersException {
        // A one-element array lets the anonymous trust manager hand the certificate out, since a
        // local it captures must be effectively final.
        X509Certificate[] presented = new X509Certificate[1];
        TrustManager capture = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                // Keeps the first certificate of the chain, the server's own, and accepts it, so
                // the handshake goes on whether or not it is trusted.
                presented[0] = chain[0];
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {capture}, null);
            try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket()) {
                // The connect and every read during the handshake are each bounded by five
                // seconds.
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
                socket.setSoTimeout(CONNECT_TIMEOUT_MILLIS);
                socket.startHandshake();
            }
        } catch (Exception e) {
            // A failure after the certificate was captured is ignored and the certificate is still
            // returned; only a failure before that, such as no connection, is a 502.
            if (presented[0] == null) {
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_GATEWAY,
                        "Unable to get the certificate of " + host + ":" + port + ": " + e.getMessage());
            }
        }
        return presented[0];
    }

    /** Thumbprint (SHA-256 of the encoded certificate, hex), subject, issuer, serial number and validity. */
    public static Map<String, Object> describe(X509Certificate certificate) throws ApiProvidersException {
        Map<String, Object> details = new LinkedHashMap<>();
        // The same value as the alias the certificate is stored under, so a listed thumbprint can
        // be used to look the certificate up or delete it.
        details.put("thumbprint", thumbprint(certificate));
        // Names take the RFC 2253 form that getName gives, such as CN=vc.example.com,OU=IT.
        details.put("subject", certificate.getSubjectX500Principal().getName());
        details.put("issuer", certificate.getIssuerX500Principal().getName());
        // The serial number is in hex, and the validity bounds are epoch milliseconds.
        details.put("serialNumber", certificate.getSerialNumber().toString(16));
        details.put("notBefore", certificate.getNotBefore().getTime());
        details.put("notAfter", certificate.getNotAfter().getTime());
        return details;
    }

    private static String thumbprint(X509Certificate certificate) throws ApiProvidersException {
        try {
            // SHA-256 of the DER encoding, as 64 lowercase hex characters.
            return Hex.encodeHexString(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded()));
        } catch (Exception e) {
            throw storeError(e);
        }
    }

    private synchronized void add(X509Certificate certificate, RBACUser user) throws ApiProvidersException {
        KeyStore store = trustStore();
        String thumbprint = thumbprint(certificate);
        try {
            // The thumbprint is the alias, so adding a certificate that is already trusted
            // replaces its entry and adds no second one.
            store.setCertificateEntry(thumbprint, certificate);
        } catch (KeyStoreException e) {
            throw storeError(e);
        }
        save(store);
        auditLogger.logAudit("Trusted certificate " + thumbprint + " of " + certificate.getSubjectX500Principal().getName(), user);
    }

    private static X509Certificate find(KeyStore store, String thumbprint) throws ApiProvidersException {
        try {
            Certificate certificate = store.getCertificate(thumbprint.toLowerCase(Locale.ROOT));
            if (certificate == null) {
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND,
                        "No trusted certificate with thumbprint " + thumbprint);
            }
            return (X509Certificate) certificate;
        } catch (KeyStoreException e) {
            throw storeError(e);
        }
    }

    private KeyStore trustStore() throws ApiProvidersException {
        // Any load failure, such as a wrong password or an unreadable file, becomes a 500.
        try {
            return loadTrustStore();
        } catch (Exception e) {
            throw storeError(e);
        }
    }

    private synchronized void save(KeyStore store) throws ApiProvidersException {
        try {
            // The temporary file is made in the truststore's own directory so that the move below
            // stays on one file system and can be atomic.
            Path parent = trustStoreFile.toAbsolutePath().getParent();
            Files.createDirectories(parent);
            Path tmp = Files.createTempFile(parent, "truststore", ".tmp");
            try (OutputStream out = Files.newOutputStream(tmp)) {
                store.store(out, trustStorePassword);
            }
            // Readers see either the old file or the complete new one, never a partly written
            // store.
            Files.move(tmp, trustStoreFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            throw storeError(e);
        }
    }

    private static ApiProvidersException storeError(Exception e) {
        // The full exception goes to the log; the client gets only its message, as a 500.
        logger.error("Truststore failure", e);
        return new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                "Unable to use the truststore: " + e.getMessage());
    }
}
