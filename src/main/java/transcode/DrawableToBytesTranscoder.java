/*
 * Converts a Glide Drawable resource into bytes by checking the drawable's runtime type. A
 * BitmapDrawable goes to the bitmap transcoder and a GifDrawable to the GIF transcoder; any other
 * drawable yields null. The bitmap pool is used only to wrap the drawable's bitmap in a
 * BitmapResource for that handoff.
 */
package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class DrawableToBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {

    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableToBytesTranscoder(@NonNull BitmapPool bitmapPool, @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder, @NonNull ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode, @NonNull Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // The drawable's bitmap is wrapped in a new BitmapResource, because the bitmap
            // transcoder needs a Resource of Bitmap, not of Drawable.
            return bitmapTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool), options);
        }
        if (drawable instanceof GifDrawable) {
            return gifTranscoder.transcode(asGifResource(toTranscode), options);
        }
        // Any other kind of drawable, such as a vector or color drawable, produces null, which the
        // @Nullable return allows.
        return null;
    }

    @NonNull
    private static Resource<GifDrawable> asGifResource(@NonNull Resource<Drawable> toTranscode) {
        // The step through raw Resource is needed because Java rejects a direct cast from Resource
        // of Drawable to Resource of GifDrawable.
        return (Resource<GifDrawable>) (Resource) toTranscode;
    }
}
