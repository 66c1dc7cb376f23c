package app.tasks;

import android.content.Context;

/**
 * Stand-in for the profile installer's delayed write task. This host has no profiles to write, so
 * running it does nothing.
 */
public final class ContextTask implements Runnable {
    public final Context context;
    public final int kind;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
    }
}
