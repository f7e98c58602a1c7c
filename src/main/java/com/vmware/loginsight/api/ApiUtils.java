/*
 * Small helpers for API requests and responses: charset of a Content-Type, response HMAC.
 */
package com.vmware.loginsight.api;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class ApiUtils {

    /**
     * The charset parameter of a Content-Type value ("text/plain; charset=UTF-8" gives "UTF-8"),
     * or null when there is none.
     */
    public static String parseCharset(String contentType) {
        if (contentType == null) {
            return null;
        }
        for (String part : contentType.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                String charset = pair[1].trim().replace("\"", "");
                return charset.isEmpty() ? null : charset;
            }
        }
        return null;
    }

    /**
     * HMAC-SHA256 of data keyed with the UTF-8 bytes of key, as lower-case hex.
     */
    public static String calculateHmac(byte[] data, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Hex.encodeHexString(mac.doFinal(data));
    }
}
