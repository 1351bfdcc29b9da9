/*
 * Contract for turning a source of type T into a Resource of type Z at a requested width and
 * height, with settings read from Options.
 */
package app.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * <p>
 *     Resource 资源解码
 * </p>
 * 可插拔的资源解码接口
 */
public interface ResourceDecoder<T, Z> {

    /**
     * Reports whether this decoder accepts the source under these options; it may throw
     * IOException while inspecting the source.
     */
    boolean handles(@NonNull T source, @NonNull Options options) throws IOException;

    /**
     * 解码
     */
    @Nullable
    Resource<Z> decode(@NonNull T source, int width, int height, @NonNull Options options)
            throws IOException;

}
