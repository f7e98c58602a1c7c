/*
 * The process-wide CassandraServerController, which tolerates the server being restarted.
 */
package com.vmware.loginsight.cassandra;

import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.metadata.NodeState;

public class FailureTolerantCassandraServerController implements CassandraServerController {

    private static final FailureTolerantCassandraServerController INSTANCE = new FailureTolerantCassandraServerController();

    public static CassandraServerController getServiceInstance() {
        return INSTANCE;
    }

    /**
     * True when no session is open, or when the driver sees none of the server's nodes up.
     */
    @Override
    public boolean isStoppingOrStopped() {
        CqlSession session = CassandraClient.currentSession();
        return session == null || session.isClosed()
                || session.getMetadata().getNodes().values().stream().noneMatch(n -> n.getState() == NodeState.UP);
    }
}
