/*
 * Base class whose registerComponents hook does nothing, so subclasses override it only when they
 * need to add Glide registry components.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class GlideModuleAdapter {

    public void registerComponents(
            @NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Default implementation does nothing.
    }
}
