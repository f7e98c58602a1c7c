/*
 * Checks a JWT against the keys of a VIDB identity server tenant: an RS256 signature by one of
 * the tenant's published keys (JWKS), and an expiry still to come.
 */
package com.vmware.loginsight.aaa.vidb.validator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.loginsight.aaa.vidb.VIDBConnector;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.vidb.VIDBProvider;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

/**
 * Accepts a JWT only when its header names RS256, a key from the tenant's JWKS verifies the
 * SHA256withRSA signature over "header.payload", and the payload's exp lies in the future. The
 * JWKS is fetched through the shared VIDBConnector on each call; malformed tokens and crypto
 * errors yield false, while failures to reach the server propagate.
 */
public class VIDBJwtValidator {
    private static final ObjectMapper mapper = new ObjectMapper();

    public boolean isTokenValid(String hostname, int port, String tenant, String token) throws ApiProvidersException {
        String[] parts = token.split("\\.");
        try {
            Base64.Decoder b64 = Base64.getUrlDecoder();
            // The header is parsed before the part count is checked; a header that cannot be
            // decoded or parsed lands in the catch below and gives false.
            JsonNode header = mapper.readTree(b64.decode(parts[0]));
            if (parts.length != 3 || !"RS256".equals(header.path("alg").asText())) {
                return false;
            }
            JsonNode keys = VIDBConnector.getInstance().getJson(hostname, port,
                    VIDBProvider.tenantPath(tenant) + "/jwks", null).path("keys");
            for (JsonNode key : keys) {
                // With no kid in the header every key is tried; otherwise only keys whose kid
                // equals it.
                if (!header.has("kid") || header.get("kid").equals(key.get("kid"))) {
                    Signature signature = Signature.getInstance("SHA256withRSA");
                    // JWKS n and e are unsigned big-endian bytes, hence signum 1.
                    signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                            new BigInteger(1, b64.decode(key.path("n").asText())),
                            new BigInteger(1, b64.decode(key.path("e").asText())))));
                    signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
                    if (signature.verify(b64.decode(parts[2]))) {
                        // The first verifying key decides; exp is in seconds, so a missing exp (0)
                        // is expired.
                        return mapper.readTree(b64.decode(parts[1])).path("exp").asLong() * 1000 > System.currentTimeMillis();
                    }
                }
            }
            return false;
        } catch (ApiProvidersException e) {
            // Rethrown so an unreachable server is not reported as a bad token.
            throw e;
        } catch (Exception e) {
            return false;
        }
    }
}
