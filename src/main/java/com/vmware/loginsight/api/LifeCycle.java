/*
 * Marks API controller methods with a lifecycle stage and, through Play action composition, wraps
 * each annotated call so its result can carry a stage header and an HTTP Warning header, and the
 * call can be logged. Each stage annotation names its action with @With, and Play injects the
 * annotation into that action as configuration. The shared base action does the work, while each
 * subclass supplies only the stage text, the warning text and the annotation flags. Two request
 * attributes carry state across composed actions: one marks that tracking is planned, the other
 * that headers were already applied. Logging goes through a suppressor, so each method, path and
 * stage combination is logged at most once per window.
 */
package com.vmware.loginsight.api;

import com.vmware.loginsight.commons.DateTimeUtils;
import com.vmware.loginsight.commons.StringUtils;
import com.vmware.loginsight.commons.logging.LogWarningSuppressor;
import com.vmware.loginsight.lib.CustomLogger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

import play.libs.typedmap.TypedKey;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.With;

/*
 * This class provides the main implementation for the Life Cycle management. The current lifecycle support available is
 * Tech Preview, Deprecated, Internal, and Supported. There are action classes implemented for each of these types
 * that indicate the action that should be taken. Currently, the Internal, Tech Preview and Deprecated actions can make
 * the API emit a non-standard HTTP response header and log the API endpoint that has been called. Additional
 * actions can be taken by the lifecycle action classes.
 *
 * Controller methods for the LI API are annotated with LifeCycle.<NAME>, which applies the action class
 * LifeCycle.<NAME>Action to enforce the action.
 */
public class LifeCycle {

    /**
     * Name of the response header that addHeaders sets to the stage string, giving for example
     * VMware-LI-API-Status: Deprecated.
     */
    public static final String LIFE_STAGE_HEADER = "VMware-LI-API-Status";

    public static final String INTERNAL_STAGE = "Internal";
    public static final String TECH_PREVIEW_STAGE = "Tech Preview";
    public static final String DEPRECATED_STAGE = "Deprecated";



    public static final String INTERNAL_WARNING =
            "This is an internal API. It is subject to change or removal without notice. Use at your own risk.";
    public static final String TECH_PREVIEW_WARNING =
            "This API is a tech-preview. It is subject to change or removal as the product evolves.";
    public static final String DEPRECATED_WARNING =
            "This API is deprecated, and will be removed in a future release.";

    /**
     * Request attribute that call reads to decide whether headers get added; when it is absent,
     * call treats it as true and willTrackRequest treats it as false. planTrackingRequest sets it
     * only when it is missing, so a value set earlier, including false, is kept.
     */
    private static final TypedKey<Boolean> LIFE_STAGE_PLANNED_ARG = TypedKey.create("lifeStagePlanned");
    /**
     * Request attribute that addHeaders checks first; when it is true, the result is returned
     * untouched, so no header or log line is produced for that request.
     */
    private static final TypedKey<Boolean> LIFE_STAGE_PRESENT_ARG = TypedKey.create("lifeStagePresent");

    private static final Logger logger                 = CustomLogger.getLogger(LifeCycle.class);
    /**
     * Wraps the logger with a 60 minute window, given in milliseconds, which logApiCall uses to
     * suppress repeats of the same key.
     */
    private static final LogWarningSuppressor suppressedLogger = new LogWarningSuppressor(LifeCycle.logger,
                                                                                          TimeUnit.MINUTES.toMillis(60));
    /**
     * Produces the date used in the Warning header; the locale comes from DateTimeUtils and the
     * zone is fixed in the static block below.
     */
    private static final SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", DateTimeUtils.DEFAULT_API_DATE_LOCALE);

    static {
        // Without this, the date would be rendered in the JVM's default zone, and the pattern's z
        // would label it with that zone instead of GMT.
        httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /** Annotations indicating to which lifecycle a controller method belongs.  */
    @With(InternalAction.class)
    @Target({ElementType.TYPE, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Internal {
        /** sets whether the API should add HTTP headers indicating the Life Stage and warnings */
        boolean addHeaders() default true;
        /** sets whether the API should log use of the API endpoint the stage (VMware-LI-API-Status:??) */
        boolean log() default true;
    }

    /**
     * Takes the same flags as Internal; the attached action emits the Tech Preview stage and
     * warning.
     */
    @With(TechPreviewAction.class)
    @Target({ElementType.TYPE, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface TechPreview {
        /** sets whether the API should add HTTP headers indicating the Life Stage and warnings */
        boolean addHeaders() default true;
        /** sets whether the API should log use of the API endpoint the stage (VMware-LI-API-Status:??) */
        boolean log() default true;
    }

    /**
     * Carries no flags; its action passes the request straight through.
     */
    @With(SupportedAction.class)
    @Target({ElementType.TYPE, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Supported {
    }

    @With(DeprecatedAction.class)
    @Target({ElementType.TYPE, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Deprecated {
        /** sets whether the API should add HTTP headers indicating the Life Stage and warnings */
        boolean addHeaders() default true;
        /** sets whether the API should log use of the API endpoint the stage (VMware-LI-API-Status:??) */
        boolean log() default true;
    }

    /** Abstract class representing the actions that need to be taken for lifecycle annotations */
    public static abstract class LifeCycleAction<T> extends Action<T> {

        /**
         * Fallback flags, used only when no annotation was injected as configuration; as plain
         * booleans they start false, so such an action neither adds headers nor logs unless they
         * are set.
         */
        public boolean addHeaders;
        public boolean log;

        public abstract String getStage();
        public abstract String getWarning();

        /** Should return the value for configuration saying whether or not the action should add HTTP headers. This
         * is implemented by the classes like LifeCycle.DeprecatedAction
         * @return whether the headers should be added
         */
        public abstract boolean getAnnotationShouldAddHeaders();

        /** Should return the value for configuration saying whether or not the action should log use.this is implemented
         * by the classes like LifeCycle.DeprecatedAction.
         * @return whether or not to log.
         */
        public abstract boolean getAnnotationShouldLog();

        /**
         * Reads the planned flag before marking the request, so a missing attribute means headers
         * are added; only a request that already carries the flag as false skips them. The marked
         * request goes down the chain, and addHeaders inspects that same request once the
         * controller's result completes.
         */
        @Override
        public CompletionStage<Result> call(Http.Request request) {
            final boolean shouldAddHeaders = request.attrs().<Boolean>getOptional(LIFE_STAGE_PLANNED_ARG).orElse(true);
            final Http.Request plannedTrackingRequest = planTrackingRequest(request);
            return delegate.call(plannedTrackingRequest).thenApply(nextResult -> {
                if (shouldAddHeaders) {
                    return addHeaders(plannedTrackingRequest, nextResult);
                } else {
                    return nextResult;
                }
            });
        }

        /**
         * Adds the lifecycle headers to an existing result outside the action chain; it ignores
         * the planned flag and goes straight to addHeaders.
         */
        public Result apply(Http.Request request, Result response) {
            return addHeaders(request, response);
        }

        /**
         * Returns the result untouched when the request carries the present flag. Otherwise it
         * logs the call if logging is enabled and, if headers are enabled, adds the stage header
         * and a Warning header. For Deprecated, the Warning value is 299 - "Deprecated: This API
         * is deprecated, and will be removed in a future release." followed by the quoted current
         * GMT date.
         */
        private Result addHeaders(Http.Request request, Result result) {
            if (didTrackRequest(request)) {
                return result;
            }
            trackRequest(request);
            String stage = getStage();
            if (shouldLog()) logApiCall(request, stage);
            return shouldAddHeaders() ? result
                        .withHeader(LifeCycle.LIFE_STAGE_HEADER, stage)
                        .withHeader("Warning", String.format("299 - \"%s: %s\" \"%s\"", stage, getWarning(), getHttpTime())) :
                    result;
        }

        /**
         * Formats the current time, so the Warning date reflects when the headers are added, which
         * is after the controller has finished.
         */
        private static String getHttpTime(){
            synchronized (LifeCycle.httpDateFormat) {
                return LifeCycle.httpDateFormat.format(Calendar.getInstance().getTime());
            }
        }

        /**
         * Prefers the annotation's addHeaders value whenever Play injected one; otherwise it falls
         * back to the public field.
         */
        private boolean shouldAddHeaders() {
            return configuration != null ? getAnnotationShouldAddHeaders() : addHeaders;
        }

        /**
         * Makes the same choice as shouldAddHeaders, but for the log flag.
         */
        private boolean shouldLog() {
            return configuration != null ? getAnnotationShouldLog() : log;
        }
    }


    /** Provides implementation for the internal lifecycle */
    public static class InternalAction extends LifeCycleAction<LifeCycle.Internal> {

        @Override public String getStage() {
            return INTERNAL_STAGE;
        }

        @Override public String getWarning() {
            return INTERNAL_WARNING;
        }

        /**
         * Here configuration is the injected Internal annotation; the base class calls this only
         * when configuration is non-null.
         */
        @Override public boolean getAnnotationShouldAddHeaders() {
            return configuration.addHeaders();
        }

        @Override public boolean getAnnotationShouldLog() {
            return configuration.log();
        }
    }

    /** Provides implementation for the tech-preview lifecycle */
    public static class TechPreviewAction extends LifeCycleAction<LifeCycle.TechPreview> {

        @Override public String getStage() {
            return TECH_PREVIEW_STAGE;
        }

        @Override public String getWarning() {
            return TECH_PREVIEW_WARNING;
        }

        @Override public boolean getAnnotationShouldAddHeaders() {
            return configuration.addHeaders();
        }

        @Override public boolean getAnnotationShouldLog() {
            return configuration.log();
        }
    }

    /**
     * Action for Supported endpoints; it delegates unchanged, so these responses carry no stage
     * header, no Warning header and no log line.
     */
    public static class SupportedAction extends Action<LifeCycle.Supported> {

        @Override
        public CompletionStage<Result> call(Http.Request request) {
            return delegate.call(request);
        }
    }

    /** Provides implementation for the deprecated lifecycle */
    public static class DeprecatedAction extends LifeCycleAction<LifeCycle.Deprecated> {

        @Override public String getStage() {
            return DEPRECATED_STAGE;
        }

        @Override public String getWarning() {
            return DEPRECATED_WARNING;
        }

        @Override public boolean getAnnotationShouldAddHeaders() {
            return configuration.addHeaders();
        }

        @Override public boolean getAnnotationShouldLog() {
            return configuration.log();
        }
    }

    /**
     * Builds the suppression key from the hash of method, path and stage, as in "GET /api/x
     * Deprecated", so that triple is logged at most once per window. A null stage becomes empty in
     * the key and drops the stage prefix from the message. A missing or empty User-Agent appears
     * as "unnamed user agent", giving for example "Deprecated API called: GET /api/x from unnamed
     * user agent".
     */
    public static void logApiCall(final Http.RequestHeader request, final String stage) {
        // Use a custom generated hash code based on the method, the path, and the stage to suppress
        // repeated log lines for a certain amount of time.
        final String methodName = request.method();
        final String requestPath = request.path();
        final String userAgent = request.header("User-Agent").orElse(null);
        suppressedLogger.info(String.format("%s %s %s", methodName, requestPath, (stage != null) ? stage : "").hashCode(),
                              String.format("%sAPI called: %s %s from %s",
                                            StringUtils.notEmpty(stage) ? stage + " " : "",
                                            methodName,
                                            requestPath,
                                            StringUtils.notEmpty(userAgent) ? userAgent : "unnamed user agent"));
    }

    /**
     * Returns true only when the planned attribute is present and true; unlike call, this treats
     * an absent attribute as false.
     */
    public static boolean willTrackRequest(Http.RequestHeader request) {
        return request.attrs().<Boolean>getOptional(LifeCycle.LIFE_STAGE_PLANNED_ARG).orElse(false);
    }

    public static boolean didTrackRequest(Http.RequestHeader request) {
        return request.attrs().<Boolean>getOptional(LifeCycle.LIFE_STAGE_PRESENT_ARG).orElse(false);
    }

    /**
     * Play requests are immutable, so the present flag is only on the returned header and not on
     * the argument.
     */
    public static Http.RequestHeader trackRequest(Http.RequestHeader request) {
        return request.addAttr(LifeCycle.LIFE_STAGE_PRESENT_ARG, true);
    }

    /**
     * Adds the planned flag only when the key is absent, leaving any earlier value, including
     * false, in place.
     */
    private static Http.Request planTrackingRequest(Http.Request request) {
        if (!request.attrs().containsKey(LifeCycle.LIFE_STAGE_PLANNED_ARG)) {
            return request.addAttr(LIFE_STAGE_PLANNED_ARG, true);
        } else {
            return request;
        }
    }

}
