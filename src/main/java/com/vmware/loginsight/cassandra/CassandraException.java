/*
 * A failure reading or writing the Cassandra database.
 */
package com.vmware.loginsight.cassandra;

public class CassandraException extends Exception {

    public CassandraException(String message) {
        super(message);
    }

    public CassandraException(String message, Throwable cause) {
        super(message, cause);
    }
}
