/*
 * Encodes a Glide Bitmap resource into a byte array resource using a fixed compression format and
 * quality, which default to JPEG at 100. The source resource is recycled once encoding finishes,
 * so the caller must not use that bitmap again.
 */
package transcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.io.ByteArrayOutputStream;

public class BitmapToBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    private final Bitmap.CompressFormat format;
    private final int quality;

    public BitmapToBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapToBytesTranscoder(@NonNull Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Bitmap> resource, @NonNull Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        //把Bitmap转换成字节流
        resource.get().compress(format, quality, os);
        // Recycling comes after compress has written the encoded data into os, so the returned
        // bytes do not depend on the bitmap.
        resource.recycle();
        return new BytesResource(os.toByteArray());
    }
}
