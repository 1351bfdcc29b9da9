/*
 * Each call builds a new client with 10-second connect and read timeouts and returns an unstarted
 * GET call for the URL.
 */
package request;

import http.HttpCall;
import http.HttpClient;
import http.HttpRequest;

import java.util.concurrent.TimeUnit;

/**
 * Plain GET requests, ready to enqueue.
 */
public class AppContext {

    public static HttpCall get(String url) {
        HttpClient client = new HttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        return client.newCall(new HttpRequest.HttpRequestBuilder().url(url).get().build());
    }
}
