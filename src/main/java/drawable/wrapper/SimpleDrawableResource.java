/*
 * Concrete Drawable resource built only through create, which returns null for a null drawable. It
 * estimates its own memory size and does nothing on recycle.
 */
package drawable.wrapper;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

/**
 * A resource wrapper implementation for {@link android.graphics.drawable.Drawable} objects.
 */
final class SimpleDrawableResource extends DrawableResourceWrapper<Drawable> {
	private SimpleDrawableResource(Drawable drawable) {
		super(drawable);
	}

	@Nullable
	static Resource<Drawable> create(@Nullable Drawable drawable) {
		if (drawable != null) {
			return new SimpleDrawableResource(drawable);
		} else {
			return null;
		}
	}

	@Override
	public int getSize() {
		// Estimates four bytes per pixel from the intrinsic size, so 10 by 20 gives 800; a product
		// below 1 is raised to 1.
		return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
	}

	@NonNull
	@Override
	public Class<Drawable> getResourceClass() {
		// Reports the runtime class of the wrapped drawable, cast to Class<Drawable>.
		return (Class<Drawable>) drawable.getClass();
	}
	@Override
	public void recycle() {
		// do nothing.
	}
}
