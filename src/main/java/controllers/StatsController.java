/*
 * Receives stat updates over HTTP and reports cluster stats for the internal stats API. The two
 * update handlers parse a StatsRequest body and build a MetricName from the group, type and name
 * path values. They pass the first non-null field to the shared LogInsightMetrics singleton, and a
 * body with none of the expected fields is rejected as a bad request. The read handler asks the
 * daemon over Thrift for uncached cluster stats, picks the entry for one StatId and turns its
 * values into forwarder status.
 */
package controllers;

import com.vmware.loginsight.agents.BadRequestException;
import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.StatsRequest;
import com.vmware.loginsight.api.StatsResponse;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ErrorBody;
import com.vmware.loginsight.daemon.protocol.commands.DaemonCommands;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.metrics.LogInsightMetrics;
import com.vmware.loginsight.rbac.Capability;
import com.vmware.loginsight.services.ServiceName;
import com.vmware.loginsight.stats.CacheOptions;
import com.vmware.loginsight.stats.ClusterStatsRequest;
import com.vmware.loginsight.stats.ClusterStatsResponse;
import com.vmware.loginsight.stats.ClusterStatsResponseData;
import com.vmware.loginsight.stats.RequestType;
import com.vmware.loginsight.stats.StatDeserializer;
import com.vmware.loginsight.stats.StatId;
import com.vmware.loginsight.web.thrift.ThriftStubsRegistry;
import com.yammer.metrics.core.MetricName;

import java.util.HashMap;

import org.apache.logging.log4j.Logger;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Internal
@Authentication.Restriction(permission = "STATISTICS", access = Capability.Access.NONE)
public class StatsController extends APIController {
	private static final Logger logger = CustomLogger.getLogger(StatsController.class);

	/**
	 * Handles a POST command to log a Meter and Histogram.
	 *
	 * @param statGroup The Custom StatGroup to use.
	 * @param statType The Meter/Histogram Stat Type.
	 * @param statName A StatName to use for a Meter/Histogram.
	 *
	 * @return HTTP 200
	 *
	 * @throws Exception
	 */
	@Authentication.Restriction(permission = "STATISTICS", access = Capability.Access.NONE)
	public Result updateMeterOrHistogram(Http.Request request, String statGroup, String statType, String statName) throws Exception {
		// Both update handlers parse the same StatsRequest type; this one reads only mark and
		// update, while the counter handler reads only inc and dec.
		StatsRequest req = parseBody(request, StatsRequest.class);
		logger.info(String.format("Post histogram or metric: group: [ %s ], type: [ %s ], name: [ %s ], %s",
			statGroup, statType, statName, req));
		// mark is checked before update, so a body carrying both, e.g. mark 3 and update 7, marks
		// the meter with 3 and never touches the histogram.
		if (req.mark != null) {
			MetricName metricName = new MetricName(statGroup, statType, statName);
			LogInsightMetrics.getInstance().updateMeterMark(metricName, req.mark);
			return ok();
		}
		else if (req.update != null) {
			MetricName metricName = new MetricName(statGroup, statType, statName);
			LogInsightMetrics.getInstance().updateHistogram(metricName, req.update);
			return ok();
		}
		else {
			newApiProviderException(new BadRequestException("Mark or update must be specified to add events to meter or histogram"));
		}
		// The helper always throws, so this line is never reached; Java still needs a return
		// statement after the if/else chain.
		return null;
	}

	/**
	 * Puts the exception's message under the reason key of a 400 error body with
	 * JSON_FORMAT_ERROR, and always throws, so it never returns normally.
	 */
	private static void newApiProviderException(Exception e) throws ApiProvidersException {
		HashMap<String, String> errorDetails = new HashMap<>();
		errorDetails.put("reason", e.getMessage());
		throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, new ErrorBody("Invalid request body.", ErrorBody.ErrorCode.JSON_FORMAT_ERROR, errorDetails));
	}

	/**
	 * Handles a POST command to log a Counter value.
	 *
	 * @param statGroup The Custom StatGroup to use.
	 * @param statType The Counter Stat Type.
	 * @param statName A StatName to use for a Counter.
	 *
	 * @return HTTP 200
	 *
	 * @throws Exception
	 */
	@Authentication.Restriction(permission = "STATISTICS", access = Capability.Access.NONE)
	public Result updateCounter(Http.Request request, String statGroup, String statType, String statName) throws Exception {
		StatsRequest req = parseBody(request, StatsRequest.class);
		// inc wins over dec when both are sent, as mark wins over update above; here a body with
		// neither is thrown directly as BadRequestException rather than through
		// newApiProviderException.
		if(req.inc != null){
			MetricName metricName = new MetricName(statGroup, statType, statName);
			LogInsightMetrics.getInstance().updateCounterInc(metricName, req.inc);
			return ok();
		}
		else if(req.dec != null){
			MetricName metricName = new MetricName(statGroup, statType, statName);
			LogInsightMetrics.getInstance().updateCounterDec(metricName, req.dec);
			return ok();
		}
		else
		{
			throw new BadRequestException("inc or dec must be specified to modify a counter");
		}
	}

	/**
	 * Returns the stats of EventForwarder, filtering them from cluster stats.
	 * @param statGroup stat group
	 * @param statType stat type
	 * @param statName stat name
	 * @return result
	 * @throws Exception exception
	 */
	public Result getIndividualClusterStats(String statGroup, String statType, String statName) throws Exception{
		ClusterStatsRequest statsRequest = new ClusterStatsRequest();
		statsRequest.setRequestType(RequestType.INDIVIDUAL);
		// Caching is turned off so each call asks the daemon for fresh stats instead of reusing a
		// cached copy.
		statsRequest.setCacheOptions(new CacheOptions().setUseCache(false));
		// The stub is looked up on every call from the registry, keyed by the daemon service and
		// the getClusterStats operation.
		DaemonCommands.Iface stub = ThriftStubsRegistry.getClientStub(ServiceName.DAEMON_SERVICE, "getClusterStats");
		ClusterStatsResponse response = stub.getClusterStats(statsRequest);
		StatsResponse statsResponse = new StatsResponse();
		statsResponse.type = statType;
		statsResponse.group = statGroup;
		statsResponse.name = statName;
		statsResponse.forwarderStatus = new HashMap<>();
		// The response map is keyed by StatId, so the same group, type and name given in the path
		// select the one entry whose individual data is copied into the response and then decoded
		// into forwarder status.
		StatId statId = new StatId(statGroup, statType, statName);
		ClusterStatsResponseData responseData = response.getStatsData().get(statId);
		if (responseData == null) {
			return notFound();
		}
		statsResponse.data = responseData.getIndividualStatsData();
		statsResponse.forwarderStatus =
				StatDeserializer.deserializeToEventForwarderStatus(statsResponse.data.values());
		return ok(statsResponse);
	}

}
