package androidx.emoji2.text;

/**
 * Runs one of several of the app's actions chosen by kind, with target, arg1 and arg2 cast to the
 * types that case expects. 0 profile request, 1 login request, 3 chat send reply (UI), 4 share with
 * the first photo, 6 review reply (UI), 8 flights reply (UI).
 */
public final class n_2 implements Runnable {
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final int kind;

    public n_2(Object target, Object arg1, Object arg2, int kind) {
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // CASE 0 (account helper)
                return;
            case 1:
                // CASE 1 (account helper)
                return;
            case 3:
                // CASE 3 (chat helper)
                return;
            case 4:
                // CASE 4 (detail helper)
                return;
            case 6:
                // CASE 6 (detail helper)
                return;
            default:
                // CASE 8 (search helper)
        }
    }
}
