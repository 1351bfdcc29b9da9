/*
 * Declares the single background entry point, which receives the task's parameters.
 */
package app.fullcolor.task;

public interface TaskInput<Params> {

    void doInBackground(Params params);
}
