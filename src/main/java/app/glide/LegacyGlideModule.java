/*
 * Deprecated callback contract with two hooks: one adjusts options on Glide's builder and the
 * other adds components to Glide's registry.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

@Deprecated
public interface LegacyGlideModule{

    void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder);
    void registerComponents(@NonNull Context context, @NonNull Glide glide,
            @NonNull Registry registry);
}
