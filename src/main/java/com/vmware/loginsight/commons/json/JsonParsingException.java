/*
 * Thrown when a value can't be converted to or from JSON.
 */
package com.vmware.loginsight.commons.json;

import java.io.IOException;

public class JsonParsingException extends IOException {

    public JsonParsingException(String message) {
        super(message);
    }

    public JsonParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
