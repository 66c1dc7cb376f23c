/*
 * Runs small posted actions chosen by kind, and several of them repost themselves to repeat. Kind
 * 4 advances an auto-scroll by one frame and reposts on the next animation frame while it is
 * active. Kind 9 refreshes chat history every 5000 ms, and the default kind refreshes device data
 * and news every 20000 ms; each reposts the same task, so these loops run until the task is
 * removed from its handler. Kinds 10 and 11 set a cached bitmap only if the image view still
 * carries the matching tag.
 */
package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.activity.n_2;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import i.a2_2;

import app.dialogs.ApiClient;
import app.dialogs.TileMapLoader;
import app.dialogs.ImageLoader;
import app.runnables.ImageLoadTask;
import app.dialogs.NewsLoadTask;

import ru.fenmemex.tours.ChatActivity;
import ru.fenmemex.tours.MainActivity;

/**
 * Runs one of several unrelated actions chosen by kind, with target cast to the type that case
 * expects.
 */
public final class PostedTask implements Runnable{
    /**
     * Kinds without a case, such as 6, run the MainActivity refresh in the default branch.
     */
    public final int kind;
    public final Object target;

    public PostedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind){
            case 0:
                try{
                    // Only the two exceptions with these exact messages are swallowed, so the
                    // action is skipped quietly when state is already saved or the host is gone.
                    // An exception with any other message is rethrown.
                    n_2.i((n_2) target);
                } catch (IllegalStateException exception) {
                    if (!TextUtils.equals(exception.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw exception;
                    }
                } catch (NullPointerException exception) {
                    if (!TextUtils.equals(exception.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw exception;
                    }
                }
                return;

            case 1:
                e.h_2 drawable = (e.h_2) this.target;
                drawable.a(true);
                drawable.invalidateSelf();
                return;
            case 2:
                a2_2 widget = (a2_2) this.target;
                widget.l = null;
                widget.drawableStateChanged();
                return;
            case 3:
                Toolbar toolbar = (Toolbar) this.target;
                ActionMenuView actionMenuView = toolbar.a;
                if (actionMenuView != null) {
                    i.m_2 presenter = actionMenuView.t;
                    if (presenter != null) {
                        presenter.l();
                    }
                    return;
                }
                return;
            case 4:
                j0.g_2 helper = (j0.g_2) this.target;
                // o marks auto-scroll as active; when it is false the task does nothing and is not
                // reposted, which ends the loop.
                if (helper.o) {
                    // m requests a restart: the start time and last-step time are set to now, g is
                    // reset to -1 and h to 0.5.
                    if (helper.m) {
                        helper.m = false;
                        j0.a_2 resetScroller = helper.a;
                        long startTime = AnimationUtils.currentAnimationTimeMillis();
                        resetScroller.e = startTime;
                        resetScroller.g = -1L;
                        resetScroller.f = startTime;
                        resetScroller.h = 0.5f;
                    }
                    j0.a_2 scroller = helper.a;
                    // Stops when a stop time g is set and more than i ms have passed since it, or
                    // when f() returns false.
                    if ((scroller.g > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.g + ((long) scroller.i)) || !helper.f()) {
                        helper.o = false;
                        return;
                    }
                    // n sends one ACTION_CANCEL to helper.c, before the first scroll step only.
                    if (helper.n) {
                        helper.n = false;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                        helper.c.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    j0.a_2 deltaScroller = helper.a;
                    if (deltaScroller.f == 0) {
                        // An f of zero means the scroller was never started, so there is no
                        // last-step time to measure elapsed time from.
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                    float value = deltaScroller.a(currentAnimationTimeMillis);
                    long elapsed = currentAnimationTimeMillis - deltaScroller.f;
                    deltaScroller.f = currentAnimationTimeMillis;
                    // The factor 4v - 4v^2 rises from 0 at v = 0 to 1 at v = 0.5 and falls back to
                    // 0 at v = 1. For example, 16 ms elapsed with v = 0.5 and d = 2 scrolls by 16
                    // * 1 * 2 = 32 pixels, truncated to int.
                    helper.q.scrollListBy((int) (elapsed * (value * 4.0f + -4.0f * value * value) * deltaScroller.d));
                    // Reposting on the next animation frame continues the scroll until o is
                    // cleared.
                    helper.c.postOnAnimation(this);
                    return;
                }
                return;
            case 5:
                ((m0.e_2) this.target).n(0);
                return;
            case 7:
                k1.d_2 tracker = (k1.d_2) this.target;
                tracker.c = false;
                // If M exists and its f() returns true, tracker.a runs again with b; otherwise
                // C(b) is applied only when L equals 2.
                if (((BottomSheetBehavior) tracker.e).M != null && ((BottomSheetBehavior) tracker.e).M.f()) {
                    tracker.a(tracker.b);
                } else if (((BottomSheetBehavior) tracker.e).L == 2) {
                    ((BottomSheetBehavior) tracker.e).C(tracker.b);
                }
                return;
            case 8:
                View view = ((TextInputLayout) this.target).c.g;
                view.performClick();
                // jumpDrawablesToCurrentState ends the drawable state animations started by the
                // click, so the view shows its final state at once.
                view.jumpDrawablesToCurrentState();
                return;
            case 9:
                ChatActivity chatActivity = (ChatActivity) this.target;

                String chatDeviceId = ApiClient.getDeviceId(chatActivity);

                app.dialogs.ChatHistoryTask chatHistoryTask = new app.dialogs.ChatHistoryTask(chatActivity, chatDeviceId, false, 0);
                chatActivity.executor.execute(chatHistoryTask);
                // Each cycle queues a new history load on the executor and reposts itself after
                // 5000 ms, so polling continues until the task is removed from pollHandler.
                chatActivity.pollHandler.postDelayed(this, 5000);
                return;


            case 10:
                ImageLoadTask holder = (ImageLoadTask) this.target;
                // The tag check skips the update when the view has since been given another url,
                // so an older load does not overwrite a newer image.
                if (holder.url.equals(holder.imageView.getTag())) {
                    holder.imageView.setImageBitmap(ImageLoader.memoryCache.get(holder.url));
                    return;
                }
                return;
            case 11:
                TileMapLoader loader = (TileMapLoader) this.target;
                // Same tag check as for ImageLoadTask, keyed on cacheKey.
                if (loader.cacheKey.equals(loader.imageView.getTag())) {
                    loader.imageView.setImageBitmap(ImageLoader.memoryCache.get(loader.cacheKey));
                    return;
                }
                return;
            default:
                MainActivity mainActivity = (MainActivity) this.target;

                String deviceId = ApiClient.getDeviceId(mainActivity);

                new Thread(new BackgroundTask(mainActivity, 6, deviceId)).start();

                // A missing news_seen_id reads as 0, which is then passed to NewsLoadTask.
                SharedPreferences prefs = mainActivity.getApplicationContext().getSharedPreferences("fenmemex", Context.MODE_PRIVATE);
                int savedId = prefs.getInt("news_seen_id", 0);

                new Thread(new NewsLoadTask(mainActivity, savedId, 0)).start();
                // Reposts itself every 20000 ms, and each cycle starts two new threads.
                mainActivity.mainHandler.postDelayed(this, 20000);

        }

    }

}
