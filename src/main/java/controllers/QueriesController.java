/*
 * Handles the query endpoints, which start searches and comparisons, fetch further batches of
 * results by routing token, issue cancel tokens and cancel with them, list queries and report the
 * time range. All work goes to the shared QueriesProvider singleton. Search and compare handlers
 * return a CompletableFuture, so the response is produced when the provider's future completes.
 * Each token endpoint pairs with its own cancel method: generateQueryToken with cancelQuery, and
 * generateCompareCancelToken with cancelCompareQuery. Callers are resolved through getRBACUser,
 * which refuses requests without an authorized user.
 */
package controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.analytics.SearchResults;
import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.query.QueriesProvider;
import com.vmware.loginsight.api.providers.query.QueryApiRequest;
import com.vmware.loginsight.commons.TimeRange;
import com.vmware.loginsight.commons.json.JsonParsingException;
import com.vmware.loginsight.commons.json.JsonUtils;
import com.vmware.loginsight.compare.util.CompareResults;
import com.vmware.loginsight.i18n.I18nUtil;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.rbac.Capability;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.apache.logging.log4j.Logger;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Internal
@Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS", access = Capability.Access.VIEW)
public class QueriesController extends APIController {

    /**
     * Field name under which both token endpoints return the new token, giving a body like
     * {"cancelToken": "<token>"}.
     */
    private static final String CANCEL_TOKEN = "cancelToken";
    private static final QueriesProvider queriesProvider = QueriesProvider.getInstance();

    public CompletableFuture<Result> query(Http.Request request) throws ApiProvidersException {
        // The user is resolved before the body is parsed, so a request without an authorized user
        // fails with UNAUTHORIZED even when its body is also malformed.
        RBACUser user = getRBACUser(request);
        QueryApiRequest.SearchRequest req = parseBody(request, QueryApiRequest.SearchRequest.class);
        // The parsed request is logged through its toString before the search starts.
        logger.info(String.format("Serving request: %s with body: %s", "POST /api/v1/queries", req));

        CompletableFuture<SearchResults> searchResultsPromise = queriesProvider.query(user, req);
        return searchResultsPromise
                .thenApply(searchResults -> {
                            try {
                                return ok(JsonUtils.thriftToJson(searchResults));
                            } catch (Exception e) {
                                // The lambda cannot throw the checked conversion exception, so it
                                // is wrapped in CompletionException; the returned future then
                                // completes exceptionally with the original exception as cause.
                                throw new CompletionException(e);
                            }
                        }
                );
    }

    public CompletableFuture<Result> getMoreResults(String routingToken, Long timeout) throws ApiProvidersException {
        logger.info(String.format("Serving request: %s with routing_token=%s", "GET /api/v1/queries/:routing_token", routingToken));
        // timeout is a boxed Long and may be null, and it is handed to the request object
        // unchanged.
        QueryApiRequest.MoreResultsRequest req = new QueryApiRequest.MoreResultsRequest(routingToken, timeout);
        CompletableFuture<SearchResults> searchResultsFuture = queriesProvider.getMoreResults(req);
        return searchResultsFuture.thenApply(searchResults -> {
            try {
                return ok(JsonUtils.thriftToJson(searchResults));
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        });
    }

    public Result generateQueryToken() {
        // Only a token is produced here, and no query is started or registered by this handler.
        String cancelToken = queriesProvider.generateQueryRequestToken();
        ObjectNode node = JsonUtils.newObject();
        node.put(CANCEL_TOKEN, cancelToken);
        return ok(node);
    }

    public Result cancelQuery(String requestToken) throws ApiProvidersException {
        queriesProvider.cancelQuery(requestToken);
        return ok();
    }

    public Result listQueries(Http.Request request) throws ApiProvidersException {
        // The provider receives the caller's RBACUser, which getRBACUser guarantees is non-null.
        return ok(queriesProvider.listQueries(getRBACUser(request)));
    }

    public Result getTimeRange() throws ApiProvidersException {
        TimeRange timeRange = queriesProvider.getTimeRange();
        try {
            JsonNode node = JsonUtils.thriftToJson(timeRange);
            return ok(node);
        } catch (JsonParsingException e) {
            // A conversion failure becomes an INTERNAL_ERROR ApiProvidersException carrying the
            // parser's message, which keeps the declared exception type of the method.
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    public CompletableFuture<Result> compare(Http.Request request) throws ApiProvidersException {
        RBACUser user = getRBACUser(request);
        QueryApiRequest.CompareRequest compareRequest = parseBody(request, QueryApiRequest.CompareRequest.class);
        logger.info(String.format("Serving request: %s with body: %s", "POST /api/v1/queries/compare", compareRequest));
        CompletableFuture<CompareResults> compareResultsFuture = queriesProvider.compare(user, compareRequest);

        // thenApply runs only on normal completion, so the completion line is logged just for
        // compares that succeed, while a failed future passes through without this log.
        return compareResultsFuture.thenApply(compareResults -> {
            logger.info(String.format("Completed request: %s with body: %s", "POST /api/v1/queries/compare", compareRequest));
            return ok(compareResults);
        });
    }

    public Result generateCompareCancelToken() {
        String cancelToken = queriesProvider.generateCompareCancelToken();
        ObjectNode node = JsonUtils.newObject();
        node.put(CANCEL_TOKEN, cancelToken);
        return ok(node);
    }

    public Result cancelCompareQuery(String cancelToken) throws ApiProvidersException {
        queriesProvider.cancelCompareQuery(cancelToken);
        return ok();
    }


    public CompletableFuture<Result> getMoreCompareResults(String routingToken, Long timeout) throws ApiProvidersException {
        logger.info(String.format("Serving request: %s with routing_token=%s", "GET /api/v1/compare/:routing_token", routingToken));
        QueryApiRequest.MoreCompareResultsRequest req = new QueryApiRequest.MoreCompareResultsRequest(routingToken, timeout);
        CompletableFuture<CompareResults> compareResultsFuture = queriesProvider.getMoreCompareResults(req);
        // Compare results go to ok directly, without the thrift-to-JSON conversion and
        // CompletionException wrapping that getMoreResults applies.
        return compareResultsFuture.thenApply(APIController::ok);
    }


    /**
     * Although it is declared after the methods, the field is static, so it is set during class
     * initialization before any handler can use it.
     */
    private final static Logger logger = CustomLogger.getLogger(QueriesController.class);


    /**
     * Public and static, so other classes can reuse it. A null from getUser becomes an
     * UNAUTHORIZED ApiProvidersException whose localized message is looked up with an empty
     * argument array.
     */
    public static RBACUser getRBACUser(Http.Request request) throws ApiProvidersException {
        RBACUser user = getUser(request);
        if (user == null) {
            logger.error("Unable to get authorized user for Query");
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.UNAUTHORIZED,
                    I18nUtil.getMessage("com.vmware.loginsight.api.providers.ApiProvidersException.noAuth", new Object[0]));
        }
        return user;
    }


}
