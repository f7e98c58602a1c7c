/*
 * Holds one Play reverse router per v2 controller, used to build an action's URL and HTTP method
 * as a Call from Java code or templates instead of hard-coding paths. Every router is built once
 * at class load with RoutesPrefix.byNamePrefix(), so all URLs they produce share that prefix. The
 * nested javascript class mirrors the same controllers with routers that emit JavaScript for
 * building those URLs in the browser.
 */
package controllers.v2;

import router.RoutesPrefix;

/**
 * Referenced as routes.AlertsController and so on; the lower-case class name follows Play's naming
 * for route holders.
 */
public class routes {

  /**
   * Static final, so each router is shared by all callers and never replaced.
   */
  public static final controllers.v2.ReverseVSphereController VSphereController = new controllers.v2.ReverseVSphereController(RoutesPrefix.byNamePrefix());
  public static final controllers.v2.ReverseVIDBConfigurationController VIDBConfigurationController = new controllers.v2.ReverseVIDBConfigurationController(RoutesPrefix.byNamePrefix());
  public static final controllers.v2.ReverseUserSettingsController UserSettingsController = new controllers.v2.ReverseUserSettingsController(RoutesPrefix.byNamePrefix());
  /**
   * ScheduledReportsController and SystemAlertsController have routers here as well, so their
   * actions are routable alongside the ones above.
   */
  public static final controllers.v2.ReverseScheduledReportsController ScheduledReportsController = new controllers.v2.ReverseScheduledReportsController(RoutesPrefix.byNamePrefix());
  public static final controllers.v2.ReverseVRopsController VRopsController = new controllers.v2.ReverseVRopsController(RoutesPrefix.byNamePrefix());
  public static final controllers.v2.ReverseTrustedCertificatesController TrustedCertificatesController = new controllers.v2.ReverseTrustedCertificatesController(RoutesPrefix.byNamePrefix());
  public static final controllers.v2.ReverseUsageReportsController UsageReportsController = new controllers.v2.ReverseUsageReportsController(RoutesPrefix.byNamePrefix());
  public static final controllers.v2.ReverseLIDeploymentController LIDeploymentController = new controllers.v2.ReverseLIDeploymentController(RoutesPrefix.byNamePrefix());
  public static final controllers.v2.ReverseAlertsController AlertsController = new controllers.v2.ReverseAlertsController(RoutesPrefix.byNamePrefix());
  public static final controllers.v2.ReverseSystemAlertsController SystemAlertsController = new controllers.v2.ReverseSystemAlertsController(RoutesPrefix.byNamePrefix());

  /**
   * Each field mirrors one above, in the same order, but yields JavaScript reverse routes instead
   * of Call objects.
   */
  public static class javascript {

    /**
     * Uses the same prefix source as the Java routers, so browser-built URLs match server-built
     * ones.
     */
    public static final controllers.v2.javascript.ReverseVSphereController VSphereController = new controllers.v2.javascript.ReverseVSphereController(RoutesPrefix.byNamePrefix());
    public static final controllers.v2.javascript.ReverseVIDBConfigurationController VIDBConfigurationController = new controllers.v2.javascript.ReverseVIDBConfigurationController(RoutesPrefix.byNamePrefix());
    public static final controllers.v2.javascript.ReverseUserSettingsController UserSettingsController = new controllers.v2.javascript.ReverseUserSettingsController(RoutesPrefix.byNamePrefix());
    public static final controllers.v2.javascript.ReverseScheduledReportsController ScheduledReportsController = new controllers.v2.javascript.ReverseScheduledReportsController(RoutesPrefix.byNamePrefix());
    public static final controllers.v2.javascript.ReverseVRopsController VRopsController = new controllers.v2.javascript.ReverseVRopsController(RoutesPrefix.byNamePrefix());
    public static final controllers.v2.javascript.ReverseTrustedCertificatesController TrustedCertificatesController = new controllers.v2.javascript.ReverseTrustedCertificatesController(RoutesPrefix.byNamePrefix());
    public static final controllers.v2.javascript.ReverseUsageReportsController UsageReportsController = new controllers.v2.javascript.ReverseUsageReportsController(RoutesPrefix.byNamePrefix());
    public static final controllers.v2.javascript.ReverseLIDeploymentController LIDeploymentController = new controllers.v2.javascript.ReverseLIDeploymentController(RoutesPrefix.byNamePrefix());
    public static final controllers.v2.javascript.ReverseAlertsController AlertsController = new controllers.v2.javascript.ReverseAlertsController(RoutesPrefix.byNamePrefix());
    public static final controllers.v2.javascript.ReverseSystemAlertsController SystemAlertsController = new controllers.v2.javascript.ReverseSystemAlertsController(RoutesPrefix.byNamePrefix());
  }

}
