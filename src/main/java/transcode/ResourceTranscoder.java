/*
 * Converts a Glide resource of one type into a resource of another type, or null.
 */
package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.load.Options;
import com.bumptech.glide.load.engine.Resource;

public interface ResourceTranscoder<Z, R> {

    @Nullable
    Resource<R> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options);
}
