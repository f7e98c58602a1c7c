/*
 * Runs an uploaded script package on one cluster node or on every node and returns its exit code
 * and output. executeScript does the work locally: it writes the raw request body to a fresh
 * temporary directory, extracts it with tar, validates it, runs the extracted driver with the
 * query parameters as arguments, and removes the directory afterwards. executeScriptOnNode runs
 * in-process when the requested token belongs to this host and otherwise forwards the same body to
 * that node's API over HTTPS. executeScriptClusterWide posts the body to each configured daemon by
 * token and gathers every reply, success or failure, into one aggregated response.
 */
package controllers;

import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.ApiClient;
import com.vmware.loginsight.api.ApiException;
import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.ScriptResponse;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.commons.FileUtils;
import com.vmware.loginsight.commons.NetUtils;
import com.vmware.loginsight.commons.StringUtils;
import com.vmware.loginsight.commons.collections.TinySet;
import com.vmware.loginsight.commons.executor.MaskedCommand;
import com.vmware.loginsight.commons.executor.ProcessExecutor;
import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.config.DistributedConfig;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.config.distributed.DaemonInfo;
import com.vmware.loginsight.config.distributed.DistributedConfigException;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.rbac.Capability;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

import utils.validators.ScriptPackageValidator;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Internal
public class ScriptsController extends APIController {
    private final static Logger logger = CustomLogger.getLogger(APIController.class);

    /**
     * Query parameter names the endpoint consumes itself; executeScript skips them when building
     * the driver's arguments, so timeout never reaches the script.
     */
    private static final Set<String> RESERVED_PARAMETERS = new TinySet(new String[]{"timeout"});

    /**
     * Runs the script on the node whose daemon token is nodeGuid. Any other node is reached
     * through an ApiClient built for its host and the server's secure port, carrying the CLUSTER
     * edit capability.
     */
    @Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.EDIT)
    public Result executeScriptOnNode(Http.Request request, String nodeGuid, Long timeout)
            throws ApiProvidersException, NoSuchAlgorithmException, IOException,
            MissingConfigurationException, DistributedConfigException {
        ApiServerConfig apiConfig = APIConfigManager.getInstance().getApiConfig();
        DistributedConfig distributedConfig = APIConfigManager.getInstance().getConfiguration(DistributedConfig.class);
        if (nodeGuid.equals(distributedConfig.getDaemonForCurrentHost().getToken())) {
            return executeScript(request, timeout);
        }
        String host = distributedConfig.getDaemonForToken(nodeGuid).getHost();

        ApiClient client =
                new ApiClient(apiConfig, Capability.fromPermission("CLUSTER", Capability.Access.EDIT), NetUtils.httpsURL(host,
                        apiConfig.getServerSecurePort()));

        try {
            // The raw body goes unchanged to the remote node's scripts/nodes/local path with the
            // same timeout, and the remote ScriptResponse becomes this call's result.
            return ok(client.request(ScriptResponse.class, "POST", String.format("scripts/nodes/local?timeout=%d", timeout), getRawBody(request)));
        }
        catch (ApiException e) {
            // The remote status code is mapped onto an HTTP response code, so the caller sees the
            // remote node's status rather than a generic failure.
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.fromStatusCode(e.getStatusCode()), e.getMessage());
        }
    }

    /**
     * Timeout is in seconds. Exceptions from extraction, validation or execution propagate, but
     * the finally block removes the temporary directory in every case.
     */
    @Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.EDIT)
    public Result executeScript(Http.Request request, Long timeout)
            throws ApiProvidersException, IOException, NoSuchAlgorithmException {
        File scriptDir = FileUtils.createTempDirectory("script");
        try {
            // The first element is the absolute path of the driver file that extraction is
            // expected to place in scriptDir; the query parameters follow as its arguments.
            MaskedCommand command = MaskedCommand.fromList(new File(scriptDir, "driver").getAbsolutePath());
            for (Map.Entry<String, String[]> e : request.queryString().entrySet()) {
                if (RESERVED_PARAMETERS.contains(e.getKey())) {
                    continue;
                }
                // A parameter with values becomes one key=value argument, with its values joined
                // by StringUtils.join; for example ?mode=fast adds mode=fast. A key with an empty
                // value array is passed bare.
                if (e.getValue().length > 0) {
                    command.add(e.getKey() + "=" + StringUtils.join(Arrays.asList(e.getValue())));
                }
                else {
                    command.add(e.getKey());
                }
            }
            File scriptPackage = new File(scriptDir, "package.script");
            try (FileOutputStream os = new FileOutputStream(scriptPackage)) {
                os.write(getRawBody(request));
            }

            // The working directory is scriptDir, so the gzip-compressed tar archive extracts
            // there; the call waits for tar to finish before the archive is deleted and the
            // contents are checked.
            ProcessExecutor tarXzf = new ProcessExecutor(MaskedCommand.fromList("tar", "xzf", scriptPackage.getAbsolutePath()), true);
            tarXzf.setWorkingDir(scriptDir);
            tarXzf.startProcessAndWait();
            // Removing the archive leaves only the extracted files in scriptDir when the package
            // is validated and the driver runs.
            scriptPackage.delete();
            // The returned name is used only in the log line below; a rejected package ends the
            // request through its exception, and finally still cleans up.
            String scriptName = ScriptPackageValidator.validatePackageAndGetScriptName(scriptDir);

            ByteArrayOutputStream stdOut = new ByteArrayOutputStream();
            ByteArrayOutputStream stdErr = new ByteArrayOutputStream();
            ProcessExecutor executor = new ProcessExecutor(new PrintStream(stdOut), new PrintStream(stdErr), command);
            // The driver runs inside scriptDir, so relative paths in the package resolve against
            // the extracted files.
            executor.setWorkingDir(scriptDir);

            ScriptResponse response = new ScriptResponse();
            logger.info(String.format("Executing script \"%s\" in %s with command %s", scriptName, scriptDir.getAbsolutePath(), command));
            // The timeout is converted from seconds to milliseconds: timeout=30 gives 30 * 1000 =
            // 30000.
            response.exitCode = executor.startProcessAndWait(timeout * TimeUnit.SECONDS.toMillis(1));
            response.stdOut = stdOut.toString();
            response.stdErr = stdErr.toString();
            return ok(response);
        } finally {
            FileUtils.deleteFile(scriptDir);
        }
    }

    /**
     * nodeTimeout is sent to each node as its timeout query parameter. Every daemon, this host
     * included, is contacted over HTTPS through scripts/nodes/<token>, one after another.
     */
    @Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.EDIT)
    public Result executeScriptClusterWide(Http.Request request, Long nodeTimeout)
            throws MissingConfigurationException, DistributedConfigException, MalformedURLException {
        DistributedConfig distributedConfig = APIConfigManager.getInstance().getConfiguration(DistributedConfig.class);
        ApiServerConfig apiConfig = APIConfigManager.getInstance().getApiConfig();

        ScriptResponse.AggregatedScriptResponse aggregatedScriptResponse = new ScriptResponse.AggregatedScriptResponse();

        List<DaemonInfo> daemons = distributedConfig.getDaemons();
        for (DaemonInfo daemonInfo : daemons) {
            String host = daemonInfo.getHost();
            // A single-node cluster whose daemon has no host recorded falls back to this host's IP
            // address, so the request still has a target.
            if (daemons.size() == 1 && StringUtils.empty(host)) {
                host = NetUtils.getIPForCurrentHost();
            }
            ApiClient client =
                    new ApiClient(apiConfig, Capability.fromPermission("CLUSTER", Capability.Access.EDIT), NetUtils.httpsURL(host,
                            apiConfig.getServerSecurePort()));
            try {
                ScriptResponse response = client.request(ScriptResponse.class, "POST",
                        String.format("scripts/nodes/%s?timeout=%d", daemonInfo.getToken(), nodeTimeout),
                        getRawBody(request));
                // Successful replies are stamped 200 so that every entry in the aggregate carries
                // a status, like the failed entries below.
                response.statusCode = 200;
                aggregatedScriptResponse.addResponse(daemonInfo.getToken(), response);
            }
            catch (ApiException e) {
                // A failing node does not stop the loop: its status code and message are recorded
                // under its token, and the remaining nodes are still tried.
                ScriptResponse response = new ScriptResponse();
                response.statusCode = e.getStatusCode();
                response.statusMessage = e.getMessage();
                aggregatedScriptResponse.addResponse(daemonInfo.getToken(), response);
            }
        }
        return ok(aggregatedScriptResponse);
    }
}
