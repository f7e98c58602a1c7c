/*
 * Posts notifications to webhooks: renders the payload template with the notification's values and
 * sends it to each of the webhook's URLs (HTTPS trusts the product's truststore).
 */
package com.vmware.loginsight.notifications;

import com.vmware.loginsight.api.providers.certificate.CertificateProvider;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import play.libs.Json;

/**
 * Only static use; the private constructor keeps it from being instantiated.
 */
public final class WebhookNotifier {
    /**
     * The same 10 seconds bounds connecting and the whole request.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    private WebhookNotifier() {
    }

    /**
     * Posts the rendered payload (the values as a JSON object when there is no template) to every
     * URL; returns the failures, empty when all succeeded.
     */
    public static List<NotificationResponse> send(List<String> urls, String contentType, String template,
                                                  Map<String, String> headers, String userName, String password,
                                                  Map<String, String> values) {
        // Placeholders are replaced even in the JSON fallback; e.g. template {"msg":"${text}"}
        // with text=hi gives {"msg":"hi"}.
        String payload = template == null || template.isEmpty() ? Json.toJson(values).toString() : template;
        // Each entry replaces every occurrence of its ${key}; a value that itself holds ${other}
        // may be replaced again by a later entry, depending on map order.
        for (Map.Entry<String, String> value : values.entrySet()) {
            payload = payload.replace("${" + value.getKey() + "}", value.getValue());
        }
        List<NotificationResponse> failures = new ArrayList<>();
        // Each URL is tried on its own, so one failure does not stop the rest.
        for (String url : urls) {
            try {
                // URI.create throws on a malformed URL; the catch below records it with status 0.
                HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT)
                        .header("Content-Type", contentType == null ? "application/json" : contentType)
                        .POST(HttpRequest.BodyPublishers.ofString(payload));
                // header() adds rather than replaces, so a Content-Type given here is sent as a
                // second value.
                if (headers != null) {
                    headers.forEach(request::header);
                }
                // A null password becomes the text "null", and user "u" with password "p" gives
                // "Basic dTpw".
                if (userName != null) {
                    request.header("Authorization", "Basic " + Base64.getEncoder()
                            .encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8)));
                }
                // A new client is built for each URL, using the SSL context of the
                // CertificateProvider.
                HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT)
                        .sslContext(CertificateProvider.getInstance().getSslContext()).build();
                HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
                // Redirects are not followed by default, so a 302 counts as a failure; 1xx and 2xx
                // count as success.
                if (response.statusCode() >= 300) {
                    failures.add(new NotificationResponse(url, response.statusCode(), response.body()));
                }
            } catch (Exception e) {
                // Status 0 marks that no answer was received; the exception text stands in for a
                // body.
                failures.add(new NotificationResponse(url, 0, e.toString()));
            }
        }
        // Empty when every URL succeeded, or when there were no URLs.
        return failures;
    }
}
