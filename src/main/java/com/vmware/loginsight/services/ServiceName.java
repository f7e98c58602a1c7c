/*
 * The Thrift services the API server holds client stubs for (see ThriftStubsRegistry).
 */
package com.vmware.loginsight.services;

public enum ServiceName {
    DAEMON_SERVICE
}
