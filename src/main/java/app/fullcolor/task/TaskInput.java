package app.fullcolor.task;

/**
 * Empty marker; Params is only a type for implementers.
 */
public interface TaskInput<Params> {

}
