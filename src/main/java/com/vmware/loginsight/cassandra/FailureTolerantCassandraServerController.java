/*
 * The process-wide CassandraServerController, which tolerates the server being restarted.
 */
package com.vmware.loginsight.cassandra;

public class FailureTolerantCassandraServerController implements CassandraServerController {

    private static final FailureTolerantCassandraServerController INSTANCE = new FailureTolerantCassandraServerController();

    public static CassandraServerController getServiceInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isStoppingOrStopped() {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
