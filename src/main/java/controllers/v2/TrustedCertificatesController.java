/*
 * Manages trusted certificates over HTTP: list them, fetch or delete one by thumbprint, trust a
 * new one, and accept a remote server's certificate. The class-level CERTIFICATES VIEW restriction
 * applies to every action, and delete, trust and accept each add their own EDIT restriction. All
 * work goes to one shared CertificateProvider, and the actions that change state pass the acting
 * user along.
 */
package controllers.v2;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.SuccessBody;
import com.vmware.loginsight.api.providers.certificate.AcceptServerCertificateRequest;
import com.vmware.loginsight.api.providers.certificate.CertificateProvider;
import com.vmware.loginsight.api.providers.certificate.TrustCertificateRequest;
import com.vmware.loginsight.rbac.Capability;

import controllers.APIController;

import play.mvc.Http;
import play.mvc.Result;

@LifeCycle.TechPreview
@Authentication.Restriction(permission = "CERTIFICATES", access = Capability.Access.VIEW)
public class TrustedCertificatesController extends APIController {
    private static final CertificateProvider certificateProvider = CertificateProvider.getInstance();

    public Result getTrustedCertificates() throws ApiProvidersException {
        return ok(certificateProvider.getTrustedCertificates());
    }

    @Authentication.Restriction(permission = "CERTIFICATES", access = Capability.Access.EDIT)
    public Result deleteTrustedCertificate(Http.Request request, String thumbprint) throws ApiProvidersException {
        // The thumbprint path segment picks the certificate to remove.
        certificateProvider.deleteTrustedCertificate(thumbprint, getUser(request));

        return ok();
    }

    public Result getTrustedCertificate(String thumbprint) throws ApiProvidersException {
        // Lookup is by the same thumbprint key used for deletion; no user is passed for reads.
        return ok(certificateProvider.getTrustedCertificate(thumbprint));
    }

    @Authentication.Restriction(permission = "CERTIFICATES", access = Capability.Access.EDIT)
    public Result trustCertificate(Http.Request request) throws ApiProvidersException {
        TrustCertificateRequest certificateRequest = parseBody(request, TrustCertificateRequest.class);

        certificateProvider.trustCertificate(certificateRequest, getUser(request));

        // Success carries a SuccessBody message instead of the empty 200 used by delete and
        // accept.
        return ok(new SuccessBody("Certificate successfully added into truststore"));
    }

    @Authentication.Restriction(permission = "CERTIFICATES", access = Capability.Access.EDIT)
    public Result acceptHostCertificate(Http.Request request) throws ApiProvidersException {
        AcceptServerCertificateRequest parsedRequest = parseBody(request, AcceptServerCertificateRequest.class);

        // The request is rebuilt from only hostname, port and certificate provider, so those three
        // values are all the provider receives from the body.
        AcceptServerCertificateRequest safeRequest = new AcceptServerCertificateRequest(parsedRequest.getHostname(),
                parsedRequest.getPort(), parsedRequest.getCertificateProvider());

        certificateProvider.acceptServerCertificate(safeRequest, getUser(request));

        return ok();
    }
}
