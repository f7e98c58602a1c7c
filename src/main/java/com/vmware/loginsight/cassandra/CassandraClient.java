/*
 * Access to the Cassandra database through the DataStax driver, shared by the DAOs.
 */
package com.vmware.loginsight.cassandra;

public class CassandraClient {

    public CassandraClient() {
    }
}
