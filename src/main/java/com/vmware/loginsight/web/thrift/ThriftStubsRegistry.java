/*
 * Gives Thrift client stubs for the registered services (host and port from settings).
 */
package com.vmware.loginsight.web.thrift;

import com.vmware.loginsight.services.ServiceName;

import org.apache.thrift.TException;

public class ThriftStubsRegistry {

    /**
     * A client of the service, typed as the service's Iface; method names the call it is for.
     */
    public static <T> T getClientStub(ServiceName service, String method) throws TException {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
