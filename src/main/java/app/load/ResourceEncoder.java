/*
 * An encoder of Glide resources that also reports which encode strategy it uses for a given set of
 * options.
 */
package app.load;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Encoder;

public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
    @NonNull
    public abstract  EncodeStrategy getEncodeStrategy(@NonNull Options options);
}
