/*
 * Access to the Cassandra database through the DataStax driver, shared by the DAOs. Each
 * application start opens a new session (start) and each stop closes it (stop).
 */
package com.vmware.loginsight.cassandra;

import com.datastax.oss.driver.api.core.CqlIdentifier;
import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.CqlSessionBuilder;
import com.datastax.oss.driver.api.core.DriverException;
import com.datastax.oss.driver.api.core.cql.ResultSet;
import com.datastax.oss.driver.api.core.cql.Row;
import com.datastax.oss.driver.api.core.cql.SimpleStatement;
import com.typesafe.config.Config;
import com.vmware.loginsight.lib.CustomLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

public class CassandraClient {
    private static final Logger logger = CustomLogger.getLogger(CassandraClient.class);
    private static final String SCHEMA_RESOURCE = "schema.cql";
    private static final Duration SCHEMA_TIMEOUT = Duration.ofSeconds(30);

    private static volatile CqlSession session;

    public CassandraClient() {
    }

    /**
     * Opens the session from the loginsight.cassandra settings (contact-point "host:port",
     * datacenter, keyspace), first creating the keyspace (SimpleStrategy, one replica) and the
     * tables of schema.cql when they are missing. A session left by an earlier start is closed.
     */
    public static synchronized void start(Config settings) {
        stop();
        Config cassandra = settings.getConfig("loginsight.cassandra");
        String[] contactPoint = cassandra.getString("contact-point").split(":");
        InetSocketAddress address = new InetSocketAddress(contactPoint[0],
                contactPoint.length > 1 ? Integer.parseInt(contactPoint[1]) : 9042);
        String datacenter = cassandra.getString("datacenter");
        CqlIdentifier keyspace = CqlIdentifier.fromInternal(cassandra.getString("keyspace"));
        CqlSessionBuilder builder = CqlSession.builder().addContactPoint(address).withLocalDatacenter(datacenter);

        try (CqlSession admin = builder.build()) {
            if (admin.getMetadata().getKeyspace(keyspace).isEmpty()) {
                logger.info("Creating keyspace {}", keyspace.asInternal());
                admin.execute(SimpleStatement.newInstance("CREATE KEYSPACE IF NOT EXISTS " + keyspace.asCql(true)
                        + " WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}")
                        .setTimeout(SCHEMA_TIMEOUT));
            }
        }
        CqlSession opened = CqlSession.builder().addContactPoint(address).withLocalDatacenter(datacenter)
                .withKeyspace(keyspace).build();
        try {
            for (String statement : readSchema()) {
                ResultSet rs = opened.execute(SimpleStatement.newInstance(statement).setTimeout(SCHEMA_TIMEOUT));
                if (!rs.getExecutionInfo().isSchemaInAgreement()) {
                    opened.checkSchemaAgreement();
                }
            }
        } catch (RuntimeException e) {
            opened.close();
            throw e;
        }
        session = opened;
        logger.info("Connected to Cassandra at {}, keyspace {}", address, keyspace.asInternal());
    }

    /** Closes the session, if one is open. */
    public static synchronized void stop() {
        CqlSession current = session;
        session = null;
        if (current != null) {
            current.close();
        }
    }

    /**
     * The open session, bound to the configured keyspace.
     *
     * @throws CassandraException when no session is open
     */
    public static CqlSession getSession() throws CassandraException {
        CqlSession current = session;
        if (current == null || current.isClosed()) {
            throw new CassandraException("Not connected to Cassandra");
        }
        return current;
    }

    /**
     * Runs one statement with its bound values on the open session and answers its rows.
     *
     * @throws CassandraException when no session is open or the statement fails
     */
    public static List<Row> execute(String cql, Object... values) throws CassandraException {
        try {
            return getSession().execute(SimpleStatement.newInstance(cql, values)).all();
        } catch (DriverException e) {
            throw new CassandraException("Query failed: " + cql, e);
        }
    }

    /** The open session, or null (for state checks that must not throw). */
    static CqlSession currentSession() {
        return session;
    }

    /** The statements of schema.cql: split on ';', with "--" comment lines dropped. */
    private static List<String> readSchema() {
        String text;
        try (InputStream in = CassandraClient.class.getClassLoader().getResourceAsStream(SCHEMA_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(SCHEMA_RESOURCE + " is not on the classpath");
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SCHEMA_RESOURCE, e);
        }
        StringBuilder withoutComments = new StringBuilder();
        for (String line : text.split("\n")) {
            if (!line.trim().startsWith("--")) {
                withoutComments.append(line).append('\n');
            }
        }
        List<String> statements = new ArrayList<>();
        for (String statement : withoutComments.toString().split(";")) {
            if (!statement.isBlank()) {
                statements.add(statement.trim());
            }
        }
        return statements;
    }
}
