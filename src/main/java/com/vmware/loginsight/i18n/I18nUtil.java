/*
 * Looks up user-facing messages by key; an unknown key stands for itself.
 */
package com.vmware.loginsight.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;

public final class I18nUtil {
    private static final Map<String, String> MESSAGES = Map.of(
            "com.vmware.loginsight.api.providers.ApiProvidersException.noAuth", "User is not authorized.");

    private I18nUtil() {
    }

    /** The message for the key, with {0}, {1}... replaced by the arguments. */
    public static String getMessage(String key, Object[] args) {
        String pattern = MESSAGES.getOrDefault(key, key);
        if (args == null || args.length == 0) {
            return pattern;
        }
        return new MessageFormat(pattern, Locale.US).format(args);
    }
}
