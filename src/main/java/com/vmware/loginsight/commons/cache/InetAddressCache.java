/*
 * Caches host name resolutions and answers the names and addresses a host is known by.
 */
package com.vmware.loginsight.commons.cache;

import java.util.List;

public class InetAddressCache {
    private static final InetAddressCache INSTANCE = new InetAddressCache();

    public static InetAddressCache getInstance() {
        return INSTANCE;
    }

    /**
     * Every name and address the given host name is known by.
     */
    public List<String> enumerateAddress(String hostname) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
