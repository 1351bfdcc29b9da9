/*
 * Collects name/value pairs in a Builder and turns them into an OkHttp multipart or URL-encoded
 * body. The private constructor means only build() creates these bodies. Callers pass the result
 * to HttpRequestBuilder.post.
 */
package http;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

/**
 * A form body. With a multipart type set, the parts are sent as multipart/form-data under that
 * type's boundary; otherwise they are sent URL-encoded.
 */
public class FormBody extends RequestBody {

    private FormBody(okhttp3.RequestBody body) {
        super(body);
    }

    public static class Builder {
        /**
         * Pairs keep the order they were added in, and a repeated name is sent once for each time
         * it was added.
         */
        private final List<String[]> parts = new ArrayList<>();
        private MediaType type;

        public Builder setType(MediaType type) {
            this.type = type;
            return this;
        }

        public Builder addPart(String name, String value) {
            parts.add(new String[]{name, value});
            return this;
        }

        public RequestBody build() {
            // For example, "multipart/form-data; boundary=abc" has top-level type "multipart" and
            // boundary "abc". Without a boundary parameter, OkHttp generates one.
            if (type != null && "multipart".equals(type.type.type())) {
                String boundary = type.type.parameter("boundary");
                MultipartBody.Builder multipart = boundary == null
                        ? new MultipartBody.Builder() : new MultipartBody.Builder(boundary);
                // Only type/subtype is passed on, because MultipartBody adds its own boundary
                // parameter. Any other parameters of the given type are dropped.
                multipart.setType(okhttp3.MediaType.get(type.type.type() + "/" + type.type.subtype()));
                for (String[] part : parts) {
                    multipart.addFormDataPart(part[0], part[1]);
                }
                return new FormBody(multipart.build());
            }
            // Any other type, null included, falls through here, so "application/json" still sends
            // a URL-encoded form.
            okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
            for (String[] part : parts) {
                form.add(part[0], part[1]);
            }
            return new FormBody(form.build());
        }
    }
}
