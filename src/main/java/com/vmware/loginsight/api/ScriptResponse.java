/*
 * Outcome of running a script package on a node, and the per-node outcomes of a cluster-wide run.
 */
package com.vmware.loginsight.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class ScriptResponse {
    public Integer exitCode;
    public String stdOut;
    public String stdErr;
    /** HTTP status of the node's answer (cluster-wide runs only). */
    public Integer statusCode;
    public String statusMessage;

    public static class AggregatedScriptResponse {
        /** Node token to that node's outcome. */
        private final Map<String, ScriptResponse> responses = new LinkedHashMap<>();

        public void addResponse(String nodeToken, ScriptResponse response) {
            responses.put(nodeToken, response);
        }
    }
}
