/*
 * Creates a Glide Transition from a load's data source and a flag.
 */
package app.resource;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

public interface TargetFactory<R> {
    Transition<R> create(DataSource source, boolean isFirst);
}
