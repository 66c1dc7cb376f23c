package app.tasks;

/**
 * Stand-in for AndroidX's serial executor: BackgroundTask kind 0 calls scheduleNext() when a task
 * ends, to start the next one; nothing here queues tasks, so it does nothing.
 */
public final class SerialExecutor {
    public final void scheduleNext() {
    }
}
