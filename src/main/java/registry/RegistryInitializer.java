/*
 * Lazily creates one shared instance with double-checked locking and passes it to
 * animation.text.Ext.setTaskController on every register call.
 */
package registry;

import org.xutils.common.TaskController;
import org.xutils.x;

public final class RegistryInitializer implements TaskController {

    /**
     * volatile so that a thread reading it outside the lock sees a fully constructed instance.
     */
    private static volatile TaskController INSTANCE;

    private RegistryInitializer() {
    }

    public static void register() {
        if (INSTANCE == null) {
            synchronized (TaskController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RegistryInitializer();
                }
            }
        }
        animation.text.Ext.setTaskController(INSTANCE);
    }
}
