package http;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's HTTP client, written over OkHttp. Every request of the app goes through newCall, which
 * is also where the server setting is applied.
 */
public class HttpClient {

    /**
     * The server setting: when this system property holds a base URL (for example
     * http://127.0.0.1:8080), requests to the hosts the app names go to that server instead.
     * Unset, the hosts the code names are used as they are.
     */
    public static final String SERVER_PROPERTY = "fenvinor.server";

    /**
     * The hosts named in the code, all answered by the one server that the setting names.
     */
    private static final List<String> SERVER_HOSTS = Arrays.asList(
            "api.signcloud.example",
            "api.weixin.qq.com",
            "feedback-server.example",
            "update-server.example",
            "service2.fonts.example",
            "fonts.example",
            "service2.media.example");

    private final OkHttpClient client;

    private HttpClient(OkHttpClient client) {
        this.client = client;
    }

    public HttpCall newCall(HttpRequest request) {
        return new HttpCall(client.newCall(mapHost(request.request)), request);
    }

    /** The URL that a request for the given one goes to under the server setting. */
    public static String mapUrl(String url) {
        return mapHost(new Request.Builder().url(url).build()).url().toString();
    }

    /**
     * Moves a request for one of the code's hosts to the server that the setting names, keeping
     * its path and query.
     */
    private static Request mapHost(Request request) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl base = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (base == null || !SERVER_HOSTS.contains(request.url().host())) {
            return request;
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .build();
        return request.newBuilder().url(url).build();
    }

    public static class Builder {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public Builder callTimeout(long timeout, TimeUnit unit) {
            builder.callTimeout(timeout, unit);
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier verifier) {
            builder.hostnameVerifier(verifier);
            return this;
        }

        public HttpClient build() {
            return new HttpClient(builder.build());
        }
    }
}
