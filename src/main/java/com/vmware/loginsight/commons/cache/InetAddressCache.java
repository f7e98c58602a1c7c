/*
 * Caches host name resolutions and answers the names and addresses a host is known by.
 */
package com.vmware.loginsight.commons.cache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InetAddressCache {
    private static final InetAddressCache INSTANCE = new InetAddressCache();
    /** How long a resolution is kept before the host is resolved again. */
    private static final long TTL_MILLIS = 5 * 60 * 1000;

    private final Map<String, Entry> cache = new ConcurrentHashMap<>();

    public static InetAddressCache getInstance() {
        return INSTANCE;
    }

    /**
     * Every name and address the given host name is known by: the name itself, then each address
     * it resolves to followed by that address's host name. Empty when the host cannot be resolved.
     */
    public List<String> enumerateAddress(String hostname) {
        Entry entry = cache.get(hostname);
        if (entry == null || entry.expiresAt < System.currentTimeMillis()) {
            entry = new Entry(resolve(hostname), System.currentTimeMillis() + TTL_MILLIS);
            cache.put(hostname, entry);
        }
        return new ArrayList<>(entry.aliases);
    }

    private static List<String> resolve(String hostname) {
        Set<String> aliases = new LinkedHashSet<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(hostname)) {
                aliases.add(hostname);
                aliases.add(address.getHostAddress());
                aliases.add(address.getCanonicalHostName());
            }
        } catch (UnknownHostException e) {
            // an unknown host has no aliases
        }
        return new ArrayList<>(aliases);
    }

    private static final class Entry {
        private final List<String> aliases;
        private final long expiresAt;

        private Entry(List<String> aliases, long expiresAt) {
            this.aliases = aliases;
            this.expiresAt = expiresAt;
        }
    }
}
