/*
 * Tracks the state of the Cassandra server the API server uses.
 */
package com.vmware.loginsight.cassandra;

public interface CassandraServerController {

    /**
     * True while the server is stopping or stopped (for example during a restart).
     */
    boolean isStoppingOrStopped();
}
