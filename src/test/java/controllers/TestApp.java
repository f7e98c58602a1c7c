package controllers;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import play.Application;
import play.inject.guice.GuiceApplicationBuilder;
import stubs.DaemonStandIn;

/**
 * The real application on its own configuration file, keyspace and daemon stand-in.
 */
public final class TestApp {

    /** One keyspace for the whole run: creating one takes Cassandra several seconds a table. */
    private static final String KEYSPACE = "test_" + UUID.randomUUID().toString().replace("-", "");

    private TestApp() {
    }

    public static Application build() throws Exception {
        Path dir = Files.createTempDirectory("api-test");
        String configFile = dir.resolve("config.xml").toString();
        int daemonPort = freePort();
        DaemonStandIn.start(configFile, daemonPort);
        return new GuiceApplicationBuilder().configure(Map.of(
                "loginsight.config.file", configFile,
                "loginsight.daemon.port", daemonPort,
                "loginsight.installation.dir", dir.resolve("installation").toString(),
                "loginsight.cassandra.keyspace", KEYSPACE)).build();
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
