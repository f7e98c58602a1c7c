/*
 * Answers the server's version (from version.properties, filled in by the build), with less
 * detail to unauthenticated callers.
 */
package com.vmware.loginsight.api.providers.version;

import com.vmware.loginsight.api.providers.ApiProvidersException;

import java.io.InputStream;
import java.util.Properties;

/**
 * Each answer reads version.properties from the classpath again, so nothing is cached. Keys absent
 * from the file come back as null fields in the response.
 */
public class VersionProvider {
    private static final VersionProvider instance = new VersionProvider();
    private static final String VERSION_RESOURCE = "version.properties";

    public static VersionProvider getInstance() {
        return instance;
    }

    /** The version and the release name. */
    public VersionResponse getVersion() throws ApiProvidersException {
        Properties properties = readProperties();
        return new VersionResponse(properties.getProperty("version"), properties.getProperty("releaseName"));
    }

    /** The version alone. */
    public VersionResponse getVersionUnauthenticated() throws ApiProvidersException {
        // releaseName is passed as null, so unauthenticated callers learn only the version.
        return new VersionResponse(readProperties().getProperty("version"), null);
    }

    private static Properties readProperties() throws ApiProvidersException {
        // getResourceAsStream returns null rather than throwing when the resource is absent, hence
        // the explicit check. try-with-resources closes the stream on every path.
        try (InputStream in = VersionProvider.class.getClassLoader().getResourceAsStream(VERSION_RESOURCE)) {
            if (in == null) {
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, VERSION_RESOURCE + " is not on the classpath");
            }
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (java.io.IOException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, "Cannot read " + VERSION_RESOURCE);
        }
    }
}
