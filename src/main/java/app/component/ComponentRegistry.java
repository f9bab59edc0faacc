/*
 * The registry only stores its executor; a ModuleTask is run by passing it to executor.execute,
 * which returns what the task yields.
 */
package app.component;

/**
 * Runs module tasks through the executor it is given.
 */
public class ComponentRegistry {

    /** Runs a task and returns what it yields. */
    public interface TaskExecutor {
        Object execute(ModuleTask task);
    }

    public final TaskExecutor executor;

    public ComponentRegistry(TaskExecutor executor) {
        this.executor = executor;
    }
}
