/*
 * Accepts every Drawable source and wraps it in a SimpleDrawableResource, ignoring the requested
 * width, height and options.
 */
package drawable.wrapper;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.load.Options;
import app.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

/**
 * Decoder that wraps any {@link android.graphics.drawable.Drawable} as a resource unchanged.
 */
public class DrawableResourceDecoder
		implements ResourceDecoder<Drawable, Drawable> {
	@Override
	public boolean handles(@NonNull Drawable source, @NonNull Options options) {
		return true;
	}

	@Nullable
	@Override
	public Resource<Drawable> decode(
			@NonNull Drawable source, int width, int height, @NonNull Options options) {
		// This returns null only when create receives a null drawable.
		return SimpleDrawableResource.create(source);
	}
}
