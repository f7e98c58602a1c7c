/*
 * Serves the API over HTTPS on the secure port of ApiServerConfig: it takes TLS connections with
 * the server's keystore (a self-signed one is made when the file is missing) and relays their
 * bytes to the server's HTTP port on this machine.
 */
package com.vmware.loginsight.daemon.shared;

import com.vmware.loginsight.commons.NetUtils;
import com.vmware.loginsight.commons.executor.MaskedCommand;
import com.vmware.loginsight.commons.executor.ProcessExecutor;
import com.vmware.loginsight.lib.CustomLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.logging.log4j.Logger;

public class HttpsFront {
    private static final Logger logger = CustomLogger.getLogger(HttpsFront.class);

    private final ServerSocket server;
    private final int httpPort;

    private HttpsFront(ServerSocket server, int httpPort) {
        this.server = server;
        this.httpPort = httpPort;
    }

    /**
     * Starts serving securePort in the background, relaying to httpPort.
     *
     * @param keystore PKCS12 file holding the server's key and certificate, made when missing
     */
    public static HttpsFront start(String keystore, String password, int securePort, int httpPort) throws Exception {
        Path file = Paths.get(keystore);
        if (!Files.exists(file)) {
            Files.createDirectories(file.toAbsolutePath().getParent());
            int exit = new ProcessExecutor(MaskedCommand.fromList(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + NetUtils.LOCALHOST, "-ext", "SAN=ip:" + NetUtils.LOCALHOST + ",dns:localhost",
                    "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", password), true).startProcessAndWait();
            if (exit != 0) {
                throw new IOException("keytool could not make the keystore " + keystore);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        HttpsFront front = new HttpsFront(context.getServerSocketFactory().createServerSocket(securePort), httpPort);
        daemonThread(front::accept, "https-" + securePort);
        logger.info("Serving HTTPS on port {}", securePort);
        return front;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Socket upstream = new Socket(NetUtils.LOCALHOST, httpPort);
                daemonThread(() -> relay(client, upstream), "https-in");
                daemonThread(() -> relay(upstream, client), "https-out");
            } catch (IOException e) {
                if (!server.isClosed()) {
                    logger.warn("HTTPS connection failed", e);
                }
            }
        }
    }

    /** Copies from's bytes to to until from ends, then closes both. */
    private static void relay(Socket from, Socket to) {
        try (from; to; InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            in.transferTo(out);
        } catch (IOException e) {
            // One side closed the connection.
        }
    }

    private static void daemonThread(Runnable body, String name) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }
}
