/*
 * Receives log events for ingestion and serves simple event queries. The three ingest handlers
 * parse the body into a JsonNode and hand it, with client address and port-stripped host, to the
 * shared EventsIngestionProvider, returning its asynchronous result, while the two flush handlers
 * pass the body on synchronously. Query handlers delegate to one shared SimpleQueryProvider whose
 * ok is routed to APIController.ok. Loading the class also starts a background timer that
 * refreshes content pack fields.
 */
package controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.events.EventsIngestionProvider;
import com.vmware.loginsight.api.providers.events.simple_query.ContentPackFieldProvider;
import com.vmware.loginsight.api.providers.events.simple_query.ContentPackFieldUpdater;
import com.vmware.loginsight.api.providers.events.simple_query.SimpleQueryProvider;
import com.vmware.loginsight.commons.NetUtils;
import com.vmware.loginsight.rbac.Capability;
import com.vmware.loginsight.rbac.RBACUser;
import com.vmware.loginsight.web.piql.SimplifiedQuery;

import java.util.Timer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(value = InMemoryRawParser.class)
@LifeCycle.Supported
public class EventsController extends APIController {

    private static final EventsIngestionProvider provider = EventsIngestionProvider.getInstance();

    @Authentication.OptionallyAuthenticated
    @LifeCycle.TechPreview(log = false, addHeaders = false)
    public CompletableFuture<Result> ingest(Http.Request request, String agentId) throws Exception {
        // The fifth argument is fixed to false, and the last tells the provider whether the
        // request carried an authenticated user, since optional authentication also lets anonymous
        // senders through.
        return provider.ingest(
                parseBody(request, JsonNode.class),
                agentId,
                request.remoteAddress(),
                NetUtils.stripPort(request.host()),
                false,
                Authentication.getAuthenticatedUser(request) != null
        );
    }

    @Authentication.OptionallyAuthenticated
    @LifeCycle.Deprecated(log = false, addHeaders = false)
    public CompletableFuture<Result> ingestLegacy(Http.Request request, String agentId) throws Exception {
        // Identical to ingest apart from its deprecated lifecycle marking.
        return provider.ingest(
                parseBody(request, JsonNode.class),
                agentId,
                request.remoteAddress(),
                NetUtils.stripPort(request.host()),
                false,
                Authentication.getAuthenticatedUser(request) != null
        );
    }

    @Authentication.OptionallyAuthenticated
    @LifeCycle.TechPreview(log = false, addHeaders = false)
    public CompletableFuture<Result> ingestJSON(Http.Request request) throws Exception {
        // This overload takes the host before the remote address, the reverse of the order used by
        // ingest, and no agent id.
        return provider.ingest(
                parseBody(request, JsonNode.class),
                NetUtils.stripPort(request.host()),
                request.remoteAddress()
        );
    }

    @LifeCycle.Deprecated
    public Result flushLegacy(Http.Request request, String agent) throws Exception {
        return provider.flush(parseBody(request, JsonNode.class));
    }

    @LifeCycle.Internal
    public Result flush(Http.Request request, String agent) throws Exception {
        return provider.flush(parseBody(request, JsonNode.class));
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.VIEW)
    public CompletableFuture<Result> simpleQueryEvents(Http.Request request, String ignored) throws Exception {
        return simpleQuery(request, SimpleQueryProvider.Noun.EVENTS);
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.VIEW)
    public CompletableFuture<Result> simpleQueryAggregatedEvents(Http.Request request, String ignored) throws Exception {
        return simpleQuery(request, SimpleQueryProvider.Noun.AGGREGATED_EVENTS);
    }

    @Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.VIEW)
    public CompletableFuture<Result> queryEvents(Http.Request request) throws Exception {
        SimplifiedQuery requestJson = parseBody(request, SimplifiedQuery.class);
        return SIMPLE_QUERY_PROVIDER.queryEventsPost(getUser(request), requestJson, request);
    }

    /**
     * Anonymous subclass so the provider builds its successful responses through APIController.ok.
     */
    private static final SimpleQueryProvider SIMPLE_QUERY_PROVIDER = new SimpleQueryProvider() {
        @Override
        public Result ok(Object result) {
            return APIController.ok(result);
        }
    };

    private CompletableFuture<Result> simpleQuery(Http.Request request, SimpleQueryProvider.Noun noun) {
        return simpleQuery(noun, SIMPLE_QUERY_PROVIDER, getUser(request), request);
    }

    /**
     * Public overload that accepts any SimpleQueryProvider, so a different provider instance can
     * be dispatched in place of the shared one.
     */
    public CompletableFuture<Result> simpleQuery(SimpleQueryProvider.Noun noun, SimpleQueryProvider provider, RBACUser user, Http.Request request) {
        return provider.dispatch(noun, user, request);
    }

    private static final long CONTENT_PACK_FIELD_UPDATE_PERIOD = TimeUnit.MINUTES.toMillis(10);
    /**
     * Created as a daemon timer so its thread does not keep the JVM alive.
     */
    private static final Timer CONTENT_PACK_FIELD_UPDATER = new Timer(ContentPackFieldUpdater.class.getName(), true);
    static {
        CONTENT_PACK_FIELD_UPDATER.schedule(
                new ContentPackFieldUpdater(new ContentPackFieldProvider()),
                TimeUnit.SECONDS.toMillis(5),
                CONTENT_PACK_FIELD_UPDATE_PERIOD
        );
    }
}
