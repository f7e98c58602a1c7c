/*
 * Network helpers: local addresses, host headers and node URLs.
 */
package com.vmware.loginsight.commons;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;

public final class NetUtils {

    public static final String LOCALHOST = "127.0.0.1";

    private NetUtils() {
    }

    /**
     * The host part of a Host header value ("name:port", "[v6]:port" or a bare host); IPv6
     * brackets are removed.
     */
    public static String stripPort(String host) {
        if (host == null) {
            return null;
        }
        if (host.startsWith("[")) {
            int end = host.indexOf(']');
            return end > 0 ? host.substring(1, end) : host;
        }
        int colon = host.indexOf(':');
        if (colon >= 0 && colon == host.lastIndexOf(':')) {
            return host.substring(0, colon);
        }
        return host;
    }

    /** https://host:port (no path). */
    public static URL httpsURL(String host, int port) throws MalformedURLException {
        return new URL("https", host, port, "");
    }

    /** The address of this machine's host name, or LOCALHOST when it can't be resolved. */
    public static String getIPForCurrentHost() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return LOCALHOST;
        }
    }

    /** True when the IP literal is an address of one of this machine's network interfaces. */
    public static boolean containsIp(String ip) {
        if (StringUtils.empty(ip) || !ip.matches("[0-9a-fA-F:.%]+")) {
            return false;
        }
        try {
            InetAddress address = InetAddress.getByName(ip);
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress local : Collections.list(ni.getInetAddresses())) {
                    if (local.equals(address)) {
                        return true;
                    }
                }
            }
        } catch (UnknownHostException | SocketException e) {
            return false;
        }
        return false;
    }
}
