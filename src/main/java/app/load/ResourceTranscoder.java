/*
 * A cache key that can also turn a resource into another resource of the same type at a given
 * width and height.
 */
package app.load;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

public interface ResourceTranscoder<Z> extends Key {

    @NonNull
    Resource<Z> transcode(@NonNull Context context, @NonNull Resource<Z> toTranscode, int width, int height);
}
