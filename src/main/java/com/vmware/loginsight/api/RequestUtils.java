/*
 * Reads request bodies whatever parser Play used for them.
 */
package com.vmware.loginsight.api;

import akka.util.ByteString;

import play.mvc.Http;

public class RequestUtils {

    /**
     * The body as bytes: Play's best-effort conversion first, then the raw buffer; empty when the
     * body holds neither.
     */
    public static byte[] getRawBody(Http.Request request) {
        ByteString bytes = request.body().asBytes();
        if (bytes == null) {
            Http.RawBuffer raw = request.body().asRaw();
            if (raw != null) {
                bytes = raw.asBytes();
            }
        }
        return bytes == null ? new byte[0] : bytes.toArray();
    }
}
