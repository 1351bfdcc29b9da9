package http;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A reply: its status and its body, which can be read once.
 */
public class HttpResponse {

    private final Response response;

    HttpResponse(Response response) {
        this.response = response;
    }

    public int code() {
        return response.code();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public ResponseBody body() {
        return response.body();
    }
}
