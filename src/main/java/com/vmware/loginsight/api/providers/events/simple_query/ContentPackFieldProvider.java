/*
 * Provides the fields that installed content packs define, for simple queries.
 */
package com.vmware.loginsight.api.providers.events.simple_query;

public class ContentPackFieldProvider {
}
