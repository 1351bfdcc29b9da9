package http;

import java.io.IOException;

/**
 * Receives the result of HttpCall.enqueue on a background thread. Any HTTP status is a response;
 * only a transport failure reaches onFailure.
 */
public interface HttpCallback {

    void onFailure(HttpCall call, IOException e);

    void onResponse(HttpCall call, HttpResponse response) throws IOException;
}
