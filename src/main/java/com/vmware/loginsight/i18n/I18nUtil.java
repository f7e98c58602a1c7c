/*
 * Looks up user-facing messages by key in messages.properties (shipped in conf/); an unknown key
 * stands for itself.
 */
package com.vmware.loginsight.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

public final class I18nUtil {
    private static final String MESSAGES_RESOURCE = "messages.properties";
    private static final Properties MESSAGES = load();

    private I18nUtil() {
    }

    /** The message for the key, with {0}, {1}... replaced by the arguments. */
    public static String getMessage(String key, Object[] args) {
        String pattern = MESSAGES.getProperty(key, key);
        if (args == null || args.length == 0) {
            return pattern;
        }
        return new MessageFormat(pattern, Locale.US).format(args);
    }

    private static Properties load() {
        Properties messages = new Properties();
        try (InputStream in = I18nUtil.class.getClassLoader().getResourceAsStream(MESSAGES_RESOURCE)) {
            if (in != null) {
                messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + MESSAGES_RESOURCE, e);
        }
        return messages;
    }
}
