package drawable.wrapper;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;

/**
 * Base {@link com.bumptech.glide.load.engine.Resource} that wraps a {@link android.graphics.drawable.Drawable}.
 *
 * @param <T> the drawable type.
 */
public abstract class DrawableResourceWrapper<T extends Drawable>
		implements Resource<T>, Initializable {

	protected final T drawable;
	public DrawableResourceWrapper(T drawable) {
		// Null is rejected here, so get() and initialize() use the drawable without checks.
		this.drawable = Preconditions.checkNotNull(drawable);
	}

	@Override
	public void initialize() {
		// Warms the bitmap before its first draw. Other drawable types are left untouched.
		if (drawable instanceof BitmapDrawable) {
			((BitmapDrawable) drawable).getBitmap().prepareToDraw();
		} else if (drawable instanceof GifDrawable) {
			((GifDrawable) drawable).getFirstFrame().prepareToDraw();
		}
	}

	/**
	 * Returns a new drawable from the constant state of {@link #drawable}, or {@link #drawable}
	 * itself if it has no constant state.
	 *
	 * @see android.graphics.drawable.Drawable.ConstantState#newDrawable()
	 */
	@NonNull
	@SuppressWarnings("unchecked")
	@Override
	public final T get() {
		Drawable.ConstantState constantState = drawable.getConstantState();
		// Callers get separate instances sharing one constant state, so bounds or alpha changes
		// stay local. Without one, the same object is shared.
		return constantState == null
				? drawable
				: (T) constantState.newDrawable();
	}

}
