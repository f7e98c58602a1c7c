/*
 * Reads, saves and tests the Active Directory authentication configuration, and signs directory
 * users in: the bind account looks the user up, the user's own bind checks the password.
 */
package com.vmware.loginsight.api.providers.ad;

import static com.vmware.loginsight.api.providers.ApiProvidersHelper.loadConfig;

import com.fasterxml.jackson.databind.JsonNode;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.FailoverServerSet;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ApiProvidersHelper;
import com.vmware.loginsight.api.providers.AuditLogger;
import com.vmware.loginsight.api.providers.IntegrationClient;
import com.vmware.loginsight.api.providers.certificate.CertificateProvider;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.config.ADAuthenticationConfig;
import com.vmware.loginsight.config.AuthenticationConfig;
import com.vmware.loginsight.database.dao.DirectoryManager;
import com.vmware.loginsight.database.dao.RBACUserDAO;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no state between calls: each call reads the authentication configuration afresh and opens
 * its own LDAP connection, which it closes before returning.
 */
public class ADProvider {
    private static final ADProvider INSTANCE = new ADProvider();
    /**
     * Applies to the connect and to each LDAP response.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    public static ADProvider getInstance() {
        return INSTANCE;
    }

    /** The stored configuration, without the bind password. */
    public JsonNode getADAuthenticationConfig() throws ApiProvidersException {
        return ApiProvidersHelper.toJsonWithout(loadConfig(AuthenticationConfig.class).getADAuthConfig(), "password");
    }

    /**
     * Stores the request over the stored configuration (absent fields, such as a password not
     * sent again, are kept); an enabled configuration is saved only when its bind succeeds.
     */
    public void saveADAuthenticationConfig(ADConfigRequest request, RBACUser user) throws ApiProvidersException {
        AuthenticationConfig config = loadConfig(AuthenticationConfig.class);
        ADAuthenticationConfig ad = merged(request, config);
        // Only an enabled configuration is tested. A failing bind throws 400 before anything is
        // written, and a disabled configuration is saved untested.
        if (ad.isEnabled()) {
            bind(ad, ad.getUsername(), ad.getPassword()).close();
        }
        config.setADAuthConfig(ad);
        // The whole authentication section is written, carrying the new Active Directory part.
        IntegrationClient.writeSection(config);
        new AuditLogger().logAudit("saved the Active Directory configuration of " + ad.getDomain(), user);
    }

    /** Binds with the request's settings (over the stored ones); 400 with the directory's reason when it cannot. */
    public void testADAuthenticationConfig(ADConfigRequest request, RBACUser user) throws ApiProvidersException {
        ADAuthenticationConfig ad = merged(request, loadConfig(AuthenticationConfig.class));
        // The connection is closed at once, since only the bind's success matters, and nothing is
        // stored.
        bind(ad, ad.getUsername(), ad.getPassword()).close();
    }

    /**
     * The local account of the directory user (name or name@domain) when the password binds,
     * holding the user's directory groups; null when the user is unknown or the password wrong.
     */
    public RBACUser authenticate(String userName, String password) throws ApiProvidersException, CassandraException {
        ADAuthenticationConfig ad = loadConfig(AuthenticationConfig.class).getADAuthConfig();
        if (!ad.isEnabled()) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "Active Directory authentication is not enabled.");
        }
        String account = userName.contains("@") ? userName.substring(0, userName.indexOf('@')) : userName;
        List<String> groups = new ArrayList<>();
        // The search runs bound as the configured account; a failure of that bind leaves bind as a
        // 400 and never returns null.
        try (LDAPConnection connection = bind(ad, ad.getUsername(), ad.getPassword())) {
            // Searches the whole subtree under the domain's base DN and asks only for memberOf;
            // searchForEntry throws an LDAPException, answered 400 below, when more than one entry
            // matches.
            SearchResultEntry entry = connection.searchForEntry(baseDN(ad.getDomain()), SearchScope.SUB,
                    Filter.createORFilter(Filter.createEqualityFilter("sAMAccountName", account),
                            Filter.createEqualityFilter("userPrincipalName", account + "@" + ad.getDomain())),
                    "memberOf");
            // An empty password is refused before binding, because an LDAP simple bind with an
            // empty password is an unauthenticated bind and would check nothing.
            if (entry == null || password.isEmpty()) {
                return null;
            }
            // Binding as the found entry checks the password; a wrong one throws
            // INVALID_CREDENTIALS, which answers null below.
            connection.bind(entry.getDN(), password);
            String[] memberOf = entry.getAttributeValues("memberOf");
            for (String group : memberOf == null ? new String[0] : memberOf) {
                // Each group's name is the first value of the leading RDN of its DN, so CN=Log
                // Admins,OU=Groups,DC=corp,DC=com gives "Log Admins".
                groups.add(new DN(group).getRDN().getAttributeValues()[0]);
            }
        } catch (LDAPException e) {
            if (e.getResultCode() == ResultCode.INVALID_CREDENTIALS) {
                return null;
            }
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "Unable to look the user up in the directory: " + e.getMessage());
        }
        // The local account is keyed as account@domain and carries the directory groups found
        // above.
        return new RBACUserDAO().getOrCreateDirectoryUser(DirectoryManager.ACTIVE_DIRECTORY,
                account + "@" + ad.getDomain(), groups);
    }

    private static ADAuthenticationConfig merged(ADConfigRequest request, AuthenticationConfig config) {
        // The stored configuration with the request's non-null fields written over it, returned as
        // a new object; the stored one is not changed.
        return ApiProvidersHelper.merge(config.getADAuthConfig(), request, ADAuthenticationConfig.class);
    }

    /** A connection to the first domain controller that answers, bound as user (a DN, name@domain, or name). */
    private static LDAPConnection bind(ADAuthenticationConfig ad, String user, String password) throws ApiProvidersException {
        // Domain, user and password must all be non-empty, or a 400 names the first one missing.
        ApiProvidersHelper.require("domain", ad.getDomain(), "username", user, "password", password);
        LDAPConnection connection = null;
        try {
            LDAPConnectionOptions options = new LDAPConnectionOptions();
            options.setConnectTimeoutMillis(TIMEOUT_MILLIS);
            options.setResponseTimeoutMillis(TIMEOUT_MILLIS);
            String[] hosts = ad.getServers().toArray(new String[0]);
            int[] ports = new int[hosts.length];
            // Every server gets the same configured port, and FailoverServerSet tries the servers
            // in the listed order.
            Arrays.fill(ports, ad.getPort());
            // Without SSL no socket factory is passed and the connection is plain LDAP; with SSL,
            // the product truststore decides which servers are accepted.
            connection = new FailoverServerSet(hosts, ports,
                    ad.getUseSSL() ? CertificateProvider.getInstance().getSslContext().getSocketFactory() : null, options)
                    .getConnection();
            connection.bind(user.contains("=") || user.contains("@") ? user : user + "@" + ad.getDomain(), password);
            return connection;
        } catch (Exception e) {
            // The connection is not handed back on failure, so it is closed here before the 400.
            if (connection != null) {
                connection.close();
            }
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "Unable to bind to the directory: " + e.getMessage());
        }
    }

    /** corp.example.com -> dc=corp,dc=example,dc=com */
    private static String baseDN(String domain) {
        // Splits on dots only; the domain has already passed require in bind, so it is non-empty
        // here.
        return "dc=" + String.join(",dc=", domain.split("\\."));
    }
}
