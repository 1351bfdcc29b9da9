/*
 * Wraps an OkHttp Request built through HttpRequestBuilder, which passes each call straight to
 * OkHttp's Request.Builder. The field is package-private so that HttpClient.newCall can read it
 * and redirect the host.
 */
package http;

import okhttp3.Request;

/**
 * One request: URL, method, headers and body, built with HttpRequestBuilder.
 */
public class HttpRequest {

    final Request request;

    private HttpRequest(Request request) {
        this.request = request;
    }

    public String url() {
        return request.url().toString();
    }

    public static class HttpRequestBuilder {
        private final Request.Builder builder = new Request.Builder();

        public HttpRequestBuilder url(String url) {
            builder.url(url);
            return this;
        }

        public HttpRequestBuilder get() {
            builder.get();
            return this;
        }

        public HttpRequestBuilder post(RequestBody body) {
            // Unwraps the OkHttp body held inside the app's RequestBody or FormBody.
            builder.post(body.body);
            return this;
        }

        /**
         * Replaces any header of the same name.
         */
        public HttpRequestBuilder header(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public HttpRequest build() {
            // OkHttp rejects the build if no URL was set.
            return new HttpRequest(builder.build());
        }
    }
}
