/*
 * Helpers shared by API providers and actions.
 */
package com.vmware.loginsight.api.providers;

import com.datastax.oss.driver.api.core.cql.Row;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.cassandra.CassandraClient;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.config.ConfigWriter;
import com.vmware.loginsight.config.IConfigSectionHandler;
import com.vmware.loginsight.config.MissingConfigurationException;

import java.util.List;

public class ApiProvidersHelper {
    /** Fields alone, null ones left out. */
    private static final ObjectMapper mapper = ConfigWriter.SECTION_MAPPER.copy()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /**
     * The current configuration section of the given class; a missing section is an INTERNAL_ERROR.
     */
    public static <T extends IConfigSectionHandler> T loadConfig(Class<T> sectionClass) throws ApiProvidersException {
        try {
            return APIConfigManager.getInstance().getConfiguration(sectionClass);
        } catch (MissingConfigurationException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    /** Runs one CQL statement with its bound values; a failure is an INTERNAL_ERROR. */
    public static List<Row> query(String cql, Object... values) throws ApiProvidersException {
        try {
            return CassandraClient.execute(cql, values);
        } catch (CassandraException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    /** BAD_REQUEST naming the first of the (name, value) pairs whose value is null or empty. */
    public static void require(Object... namesAndValues) throws ApiProvidersException {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] == null || namesAndValues[i + 1].toString().isEmpty()) {
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                        namesAndValues[i] + " is required.");
            }
        }
    }

    /**
     * The value's fields (null ones left out) read as the given class: a request becomes the
     * configuration part of the same fields, and back.
     */
    public static <T> T convert(Object value, Class<T> cls) {
        return mapper.convertValue(value, cls);
    }

    /** The stored value with the request's present (non-null) fields written over it. */
    public static <T> T merge(Object stored, Object request, Class<T> cls) {
        return convert(convert(stored, ObjectNode.class).setAll(convert(request, ObjectNode.class)), cls);
    }

    /** The value as JSON without the named fields (secrets are never answered). */
    public static ObjectNode toJsonWithout(Object value, String... hidden) {
        return convert(value, ObjectNode.class).without(List.of(hidden));
    }
}
