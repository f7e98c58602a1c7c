/*
 * Small string helpers.
 */
package com.vmware.loginsight.commons;

import java.util.Collection;
import java.util.stream.Collectors;

public final class StringUtils {

    private StringUtils() {
    }

    /** True when the string is null or has no characters. */
    public static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean notEmpty(String s) {
        return !empty(s);
    }

    /** The items' string forms separated by commas. */
    public static String join(Collection<?> items) {
        return items.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
