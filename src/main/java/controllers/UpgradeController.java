/*
 * Runs the cluster upgrade workflow over REST. Each step goes to the UpgradeService held in a
 * field, and failures become ApiProvidersException with the UPGRADE_ERROR code. On the master, a
 * client first calls initializeUpgrade, which turns an uploaded or URL-referenced pak into a
 * PakUpgrade and returns its EULA and version. The client then calls acceptEula, which acts only
 * while the cluster status is Pending and either cancels or begins the upgrade. Nodes report
 * progress through setNodeStatus, and the status, version and service endpoints read state back
 * from the same service. The private static helpers at the end build an InitiateUpgradeRequest
 * whose file name always ends in .pak.
 */
package controllers;

import com.google.inject.Inject;
import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.PakEulaResponse;
import com.vmware.loginsight.api.UpgradeListServicesResponse;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ErrorBody;
import com.vmware.loginsight.api.providers.upgrade.AcceptEulaRequest;
import com.vmware.loginsight.api.providers.upgrade.InitiateUpgradeRequest;
import com.vmware.loginsight.api.providers.upgrade.UpgradeError;
import com.vmware.loginsight.cassandra.CassandraException;
import com.vmware.loginsight.commons.StringUtils;
import com.vmware.loginsight.commons.license.SystemLicenseState;
import com.vmware.loginsight.config.ConfigurationException;
import com.vmware.loginsight.config.DistributedConfig;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.config.UpgradeConfig;
import com.vmware.loginsight.config.distributed.DistributedConfigException;
import com.vmware.loginsight.daemon.protocol.commands.StrataNodeType;
import com.vmware.loginsight.database.cache.LicenseCheck;
import com.vmware.loginsight.database.dao.upgrade.UpgradeException;
import com.vmware.loginsight.database.dao.upgrade.UpgradeStatus;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.rbac.Capability;
import com.vmware.loginsight.upgrade.PakUpgrade;
import com.vmware.loginsight.upgrade.UpgradeService;
import com.vmware.loginsight.upgrade.UpgradeSetStatusRequest;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.Logger;

import play.api.mvc.PlayBodyParsers;
import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

/**
 * REST APIs for providing Upgrade pak functionality across nodes in the cluster.
 */
@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Supported
public class UpgradeController extends APIController {

    private static final Logger logger = CustomLogger.getLogger(UpgradeController.class);
    private static final String PAK_FILE_EXTENSION = ".pak";
    /**
     * 1073741824 is 2^30 bytes, i.e. 1 GiB. PakFileBodyParser hands it to Play's raw parser as
     * both the in-memory threshold and the maximum body length, so a larger upload is rejected by
     * the parser before initializeUpgrade runs.
     */
    public static final int PAK_FILE_MAX_SIZE = 1073741824;

    /**
     * Obtained from UpgradeService.getInstance() in the constructor; every endpoint below goes
     * through this one reference.
     */
    final UpgradeService upgradeService;

    public UpgradeController(){
        upgradeService = UpgradeService.getInstance();
    }

    @Authentication.Restriction(permission = "INTERNAL", access = Capability.Access.NONE)
    @LifeCycle.Internal
    public Result setNodeStatus(Http.Request request, String upgradeVersion, String node) throws CassandraException, ApiProvidersException {
        // Nothing is ever put into this map, so the error raised below always carries an empty
        // detail map.
        HashMap<String, Enum<?>> errorDetails = new HashMap<>();
        try {
            // Parsing sits inside the try, so a body that fails to parse ends up as INTERNAL_ERROR
            // with the exception's message, the same as a failure from updateNodeStatus.
            UpgradeSetStatusRequest upgradeSetStatusRequest = parseBody(request, UpgradeSetStatusRequest.class);
            upgradeService.updateNodeStatus(node, upgradeSetStatusRequest.status, upgradeSetStatusRequest.message);
        } catch (Exception e) {
            logger.error("Failed to set node status", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, ErrorBody.ErrorCode.UPGRADE_ERROR, errorDetails, e.getMessage());
        }

        return ok();
    }

    @Authentication.Authenticated
    public Result getUpgradeStatus(String upgradeVersion) throws ApiProvidersException {
        try {
            // The response is an outer object wrapping one component. That component holds the
            // cluster status, this node's full version string, the master token and one entry per
            // node.
            ClusterUpgradeStatusResponse clusterUpgradeStatusResponse = new ClusterUpgradeStatusResponse();
            ClusterUpgradeStatusResponse.ClusterUpgradeStatusResponseComponent clusterUpgradeStatusResponseComponent = new ClusterUpgradeStatusResponse.ClusterUpgradeStatusResponseComponent();
            clusterUpgradeStatusResponseComponent.setClusterStatus(upgradeService.getClusterUpgradeStatus());
            clusterUpgradeStatusResponseComponent.setVersion(upgradeService.getLocalVersion().getFullVersion());
            clusterUpgradeStatusResponseComponent.setMasterToken(upgradeService.getMasterToken());
            ConcurrentMap<String, UpgradeStatus> nodeStatusMap = upgradeService.getNodeUpgradeStatuses();
            List<ClusterUpgradeStatusResponse.NodeUpgradeStatusResponseComponent> nodeUpgradeStatuses = new ArrayList<>();
            // Entries follow the iteration order of the ConcurrentMap, which is not fixed, and
            // each node entry gets 0L as its third constructor argument.
            for (Map.Entry<String, UpgradeStatus> nodeStatus : nodeStatusMap.entrySet()) {
                nodeUpgradeStatuses.add(new ClusterUpgradeStatusResponse.NodeUpgradeStatusResponseComponent(nodeStatus.getKey(), nodeStatus.getValue(), 0L));
            }
            clusterUpgradeStatusResponseComponent.setNodeStatuses(nodeUpgradeStatuses);
            clusterUpgradeStatusResponse.setStatus(clusterUpgradeStatusResponseComponent);

            return ok(clusterUpgradeStatusResponse);
        } catch (Exception e) {
            // Any failure while collecting, including one from the service, becomes NOT_FOUND with
            // an empty detail map.
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND, ErrorBody.ErrorCode.UPGRADE_ERROR, new HashMap(), e.getMessage());
        }
    }

    @Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.VIEW)
    @LifeCycle.Internal
    public Result getNodeStatus(String upgradeVersion, String node) throws ApiProvidersException {
        try {
            // Only an UpgradeException from the lookup is mapped; it is logged and becomes
            // NOT_FOUND with the exception's message.
            return ok(upgradeService.getNodeStatus(node));
        } catch (UpgradeException e) {
            logger.error("Error retrieving node status (Upgrade)", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND, ErrorBody.ErrorCode.UPGRADE_ERROR, new HashMap(), e.getMessage());
        }
    }

    /**
     * Guard used by initializeUpgrade and acceptEula; it returns normally only when isMaster() is
     * true. A non-master node gets BAD_REQUEST, and a DistributedConfigException while checking
     * gets INTERNAL_ERROR with a fixed message.
     */
    private void failIfNotMaster() throws ApiProvidersException {
        HashMap<String, Enum<?>> errorDetails = new HashMap<>();
        try {
            if (!upgradeService.isMaster()) {
                logger.error("Trying to upgrade from worker node. Cluster upgrade can only be performed from master.");
                errorDetails.put("nodeType", StrataNodeType.WORKER);
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, ErrorBody.ErrorCode.UPGRADE_ERROR, errorDetails, "Cluster upgrade can only be performed from master node.");
            }
        } catch (DistributedConfigException e) {
            logger.error("Failed to get node token", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, ErrorBody.ErrorCode.UPGRADE_ERROR, errorDetails, "Failed to get node token.");
        }
    }

    /**
     * Static guard used by initializeUpgrade: it asks LicenseCheck whether the UPGRADE capability
     * is licensed and throws BAD_REQUEST, with no detail map, when it is not.
     */
    private static void failIfNotLicensed() throws ApiProvidersException{
        if(!LicenseCheck.getInstance().isLicensedFor(SystemLicenseState.LicenseCapability.UPGRADE)){
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    ErrorBody.ErrorCode.UPGRADE_ERROR,
                    "The setup is not licensed for upgrade.");
        }
    }

    public static class PakFileBodyParser extends BodyParser.Raw {

        @Inject
        public PakFileBodyParser(final PlayBodyParsers play) {
            super(play, PAK_FILE_MAX_SIZE, PAK_FILE_MAX_SIZE);
        }
    }

    @Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.EDIT)
    @BodyParser.Of(PakFileBodyParser.class)
    public CompletableFuture<Result> initializeUpgrade(Http.Request request) throws ApiProvidersException {
        // Both guards run on the calling thread before any work is scheduled, so they fail the
        // request directly with their own status codes. Everything after them runs in supplyAsync
        // on the common ForkJoin pool.
        failIfNotMaster();
        failIfNotLicensed();
        // Inside the task every exception, including the ApiProvidersException values thrown
        // below, is wrapped in CompletionException. The returned future therefore completes
        // exceptionally, with the original exception as its cause.
        return CompletableFuture.supplyAsync(() -> {
            try {
                /*Download pak file from external source only if pakUrl is specified
                 * else use the key/file from Play request object
                 */

                InitiateUpgradeRequest initiateUpgradeRequest = getInitiateUpgradeRequestFromHttpRequest(request);

                PakUpgrade pakUpgrade;

                try {
                    // The PakUpgrade is built from the resolved file name before any download,
                    // with the force-upgrade flag read from UpgradeConfig. Missing configuration
                    // becomes INTERNAL_ERROR without the UPGRADE_ERROR code.
                    pakUpgrade = new PakUpgrade(initiateUpgradeRequest.pakFileName,
                            APIConfigManager.getInstance().getConfiguration(UpgradeConfig.class).isForceUpgradeEnabled()
                    );
                } catch (MissingConfigurationException e) {
                    logger.error("Invalid configuration", e);
                    throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, e.getMessage());
                }

                // The download happens only when a pakUrl was given. Otherwise PakUpgrade works
                // from pakFileName alone, which for an upload is the file just moved to /tmp.
                if(!StringUtils.empty(initiateUpgradeRequest.pakUrl)) {
                    try {
                        pakUpgrade.downloadPak(APIConfigManager.getInstance().getConfiguration(DistributedConfig.class), initiateUpgradeRequest.pakUrl);
                    } catch (MissingConfigurationException | DistributedConfigException e) {
                        logger.error("Invalid configuration", e);
                        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, ErrorBody.ErrorCode.UPGRADE_ERROR, e.getMessage());
                    } catch (UpgradeException e) {
                        logger.error("Failed to download PAK file", e);
                        throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, ErrorBody.ErrorCode.UPGRADE_ERROR, e.getMessage());
                    }
                }

                PakUpgrade.PakEula eula;
                try {
                    // The service returns the pak's EULA and version; its checked failures map to
                    // INTERNAL_ERROR. The response pairs the EULA text with the version that
                    // acceptEula is later called for.
                    eula = upgradeService.initializeUpgrade(pakUpgrade);
                } catch (UpgradeException | CassandraException | ConfigurationException e) {
                    logger.error("Failed to initialize upgrade", e);
                    throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, ErrorBody.ErrorCode.UPGRADE_ERROR, e.getMessage());
                }

                return ok(new PakEulaResponse(eula.getEula(), eula.getVersion()));
            }catch (Exception e) {
                throw new CompletionException(e);
            }
        });
    } // initializeUpgrade

    @Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.EDIT)
    public Result acceptEula(Http.Request request, String upgradeVersion) throws ApiProvidersException {
        // Order of steps: master check, then body parse and validateAcceptEulaRequest, then the
        // status check. The upgrade is cancelled or begun only after all three pass.
        failIfNotMaster();
        AcceptEulaRequest acceptEulaRequest = parseBody(request, AcceptEulaRequest.class);
        acceptEulaRequest.validateAcceptEulaRequest();

        // First check if the upgrade currently is pending. If pending, it can be accepted/declined.
        try {
            if(upgradeService.getClusterUpgradeStatus() != UpgradeStatus.Pending) {
                HashMap<String, Enum<?>> errorDetails = new HashMap<>();
                // A Cancelled status reports state CANCELLED. Any other status that is not Pending
                // counts as already started and reports state STARTED, with the current status
                // appended to the message.
                if(upgradeService.getClusterUpgradeStatus() == UpgradeStatus.Cancelled) {
                    errorDetails.put("state", UpgradeError.CANCELLED);
                    throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.FORBIDDEN, ErrorBody.ErrorCode.UPGRADE_ERROR, errorDetails, "Cannot accept/decline EULA when an upgrade has been cancelled.");
                } else {
                    errorDetails.put("state", UpgradeError.STARTED);
                    throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.FORBIDDEN, ErrorBody.ErrorCode.UPGRADE_ERROR, errorDetails, "Cannot accept/decline EULA after an upgrade has begun. Status: " + upgradeService.getClusterUpgradeStatus());
                }
            }
        } catch (ApiProvidersException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Failed to update eula", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, ErrorBody.ErrorCode.UPGRADE_ERROR, new HashMap(), e.getMessage());
        }

        // A declined EULA cancels the pending upgrade. Both outcomes answer with the same body as
        // getUpgradeStatus, so the client sees the resulting cluster state.
        if(!acceptEulaRequest.accepted) {
            try {
                upgradeService.cancelUpgrade("");
            } catch (ConfigurationException | CassandraException | UpgradeException e) {
                logger.error("Failed to cancel upgrade", e);
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, ErrorBody.ErrorCode.UPGRADE_ERROR, new HashMap(), e.getMessage());
            }
            return getUpgradeStatus(upgradeVersion);
        }

        try {
            upgradeService.beginUpgrade("");
            return getUpgradeStatus(upgradeVersion);
        } catch (Exception e) {
            logger.error("Failed to begin upgrade", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, ErrorBody.ErrorCode.UPGRADE_ERROR, new HashMap(), e.getMessage());
        }
    }

    @Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.EDIT)
    @LifeCycle.Internal
    public Result verify(String upgradeVersion) throws ApiProvidersException {
        // The version from the path goes straight to verifyUpgrade. Any failure becomes
        // INTERNAL_ERROR; success answers an empty 200.
        try {
            upgradeService.verifyUpgrade(upgradeVersion);
        } catch (Exception e) {
            logger.error("Upgrade verification failed", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, ErrorBody.ErrorCode.UPGRADE_ERROR, new HashMap(), e.getMessage());
        }

        return ok();
    }

    @Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.VIEW)
    @LifeCycle.Internal
    public Result getLocalServices() {
        // There is no error mapping here, so anything thrown by getLocalServices propagates
        // unchanged.
        return ok(new UpgradeListServicesResponse(upgradeService.getLocalServices()));
    }

    @Authentication.Restriction(permission = "CLUSTER", access = Capability.Access.VIEW)
    public Result localVersion() throws ApiProvidersException {
        try {
            // Returns this node's version object and needs CLUSTER view access; a
            // DistributedConfigException becomes INTERNAL_ERROR.
            return ok(upgradeService.getLocalVersion());
        } catch (DistributedConfigException e) {
            logger.error("Error retrieving current node status", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, ErrorBody.ErrorCode.UPGRADE_ERROR, new HashMap(), e.getMessage());
        }
    }

    /**
     * Open to any authenticated user, unlike localVersion; any failure from getVersion becomes
     * INTERNAL_ERROR.
     */
    @Authentication.Authenticated
    public Result version() throws ApiProvidersException {
        try {
            return ok(upgradeService.getVersion());
        } catch (Exception e) {
            logger.error("Error retrieving current cluster status", e);
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, ErrorBody.ErrorCode.UPGRADE_ERROR, new HashMap(), e.getMessage());
        }
    }


    /**
     * This function is to obtain the pakUrl or pakFileName for the initiateUpgrade function.
     *
     * @implNote If the build is uploaded through the UI, the content type of the request header is octet-stream.
     * Therefore, the pak file is moved to /tmp, and the path to the file, without the /tmp prefix,
     * is used to build the InitiateUpgradeRequest.
     * Otherwise, the request body is parsed and, if only pakUrl is given, pakFileName is taken from the url path.
     *
     * @param request The httpRequest to the /initiate api
     * @return InitiateUpgradeRequest object
     * @throws ApiProvidersException throws this exception if error occurs during this process.
     */
    private static InitiateUpgradeRequest getInitiateUpgradeRequestFromHttpRequest(Http.Request request) throws ApiProvidersException {
        InitiateUpgradeRequest initiateUpgradeRequest;
        // A missing Content-Type header becomes null and falls through to the JSON branch.
        String contentType = request.header("Content-Type").orElse(null);

        // startsWith lets a header with parameters after the media type still count as an upload.
        if (contentType != null && contentType.startsWith("application/octet-stream")) {
            // The raw body is taken as a file, and its name becomes the base of the pak name.
            File pakFile = request.body().asRaw().asFile();
            String fileName = pakFile.getName();

            try {
                Path destinationPath = movePakToTmp(pakFile, fileName);
                // Example: a body file named abc is moved to /tmp/abc.pak, and the request gets
                // abc.pak, which the suffix step at the end leaves unchanged.
                initiateUpgradeRequest = new InitiateUpgradeRequest(excludeFirstPathComponent(destinationPath));

            } catch (Exception e) {
                // Any failure while moving or building the name is reported with the same fixed
                // message, and the cause is dropped.
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR, ErrorBody.ErrorCode.UPGRADE_ERROR, new HashMap(), "Could not rename the pak file");
            }
        } else {
            initiateUpgradeRequest = parseBody(request, InitiateUpgradeRequest.class);

            // Rejects names that contain directory parts. For "../x.pak", getName gives "x.pak",
            // which differs from the input, so the call fails with BAD_REQUEST.
            if (initiateUpgradeRequest.pakFileName != null
                    && !new File(initiateUpgradeRequest.pakFileName).getName().equals(initiateUpgradeRequest.pakFileName)) {
                throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, ErrorBody.ErrorCode.UPGRADE_ERROR, "Invalid pak file name.");
            }

            // Runs only when a URL is given without a name. A URL whose path is /builds/x.pak
            // yields pakFileName x.pak. A malformed URL gives BAD_REQUEST with MALFORMED_URL under
            // the key pakUrl.
            if(!StringUtils.empty(initiateUpgradeRequest.pakUrl) && StringUtils.empty(initiateUpgradeRequest.pakFileName)) {
                try {
                    String pakFileUrlPath = new URL(initiateUpgradeRequest.pakUrl).getPath();
                    initiateUpgradeRequest.pakFileName = new File(pakFileUrlPath).getName();
                } catch (MalformedURLException e) {
                    HashMap<String, Enum<?>> errorDetails = new HashMap<>();
                    errorDetails.put("pakUrl", UpgradeError.MALFORMED_URL);
                    throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST, ErrorBody.ErrorCode.UPGRADE_ERROR, errorDetails, "Malformed url.");
                }
            }
        }

        // Adds the suffix only when it is missing: "build" becomes "build.pak" and "build.pak" is
        // kept. pakFileName must be non-null here, so the request needs an upload, a name or a
        // URL.
        initiateUpgradeRequest.pakFileName = initiateUpgradeRequest.pakFileName + (initiateUpgradeRequest.pakFileName.endsWith(PAK_FILE_EXTENSION) ? "" : PAK_FILE_EXTENSION);
        return initiateUpgradeRequest;
    }

    /**
     * Moves the pak file to /tmp.
     *
     * @implNote Moves the pak file from its current location to /tmp/{pak_fileName}.pak, replacing any existing file,
     *           and returns the new path of the file.
     *
     * @param pakFile The File object obtained from request.body().asRaw().asFile().
     * @param fileName The file's name obtained from pakFile.getName(); .pak is appended to it.
     * @return Path object of the new file's location (/tmp/{pak_fileName}.pak).
     * @throws IOException Throws an exception if the move was unsuccessful.
     */
    private static Path movePakToTmp(File pakFile, String fileName) throws IOException {
        // .pak is appended unconditionally, so the stored name always ends in it.
        Path destinationPath = Paths.get("/tmp", fileName+PAK_FILE_EXTENSION);
        // REPLACE_EXISTING lets a later upload with the same name overwrite an earlier file in
        // /tmp instead of failing.
        Files.move(pakFile.toPath(), destinationPath, StandardCopyOption.REPLACE_EXISTING);
        logger.info("File moved successfully to {}", destinationPath.toString());
        return destinationPath;
    }

    /**
     * Returns a subPath of the given path, from [1, end), where it excludes the first Path component.
     *
     * @implSpec With the new path as /tmp/<pak_file_name>.pak, the subPath from [1,end) is <pak_file_name>.pak.
     * @param path The path, whose subPath is being extracted.
     * @return The pak file name, without the /tmp prefix as a string.
     *
     */
    private static String excludeFirstPathComponent(Path path){
        // Path.subpath ignores the root. For /tmp/x.pak the names are tmp and x.pak, getNameCount
        // is 2, and subpath(1, 2) is x.pak.
        Path subPath = path.subpath(1, path.getNameCount());
        return subPath.toString();
    }
}
