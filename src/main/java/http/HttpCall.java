package http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * A request ready to run, either at once on the calling thread (execute) or on OkHttp's threads
 * (enqueue).
 */
public class HttpCall {

    private final Call call;
    private final HttpRequest request;

    HttpCall(Call call, HttpRequest request) {
        this.call = call;
        this.request = request;
    }

    public HttpRequest request() {
        return request;
    }

    public HttpResponse execute() throws IOException {
        return new HttpResponse(call.execute());
    }

    /**
     * The callback runs on a background thread.
     */
    public void enqueue(HttpCallback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.onFailure(HttpCall.this, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                callback.onResponse(HttpCall.this, new HttpResponse(response));
            }
        });
    }

    public void cancel() {
        call.cancel();
    }
}
