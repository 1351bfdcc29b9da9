/*
 * Returns the byte buffer held by a GIF drawable as a byte array resource, without decoding or
 * re-encoding frames.
 */
package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;

public class GifToBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> resource, @NonNull Options options) {
        // The GIF resource is not recycled here, unlike the source bitmap in
        // BitmapToBytesTranscoder.
        return new BytesResource(ByteBufferUtil.toBytes(resource.get().getBuffer()));
    }
}
