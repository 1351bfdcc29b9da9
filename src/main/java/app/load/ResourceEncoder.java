package app.load;

import androidx.annotation.NonNull;

import app.engine.Resource;

import com.bumptech.glide.load.EncodeStrategy;

public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
    @NonNull
    public abstract  EncodeStrategy getEncodeStrategy(@NonNull Options options);
}
