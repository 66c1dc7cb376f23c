/*
 * Dispatches one queued action per task, chosen by kind, against UI helpers, lifecycle tracking,
 * layout views and network screens. The network kinds (12, 13 and the default) call ApiClient on
 * whatever thread runs the task. Kind 13 and the default then hand the response back by posting a
 * BackgroundTask to the activity's handler.
 */
package app.tasks;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.m_2;
import androidx.activity.n_2;
import androidx.activity.p_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.d0_2;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.jvm.internal.Intrinsics;

import app.dialogs.ApiClient;

import org.json.JSONObject;

import ru.fenmemex.tours.ContactsActivity;
import ru.fenmemex.tours.MainActivity;
import ru.fenmemex.tours.NewsActivity;

/**
 * Runs one of several unrelated actions chosen by kind. target is cast to the type that case
 * expects, so a kind paired with the wrong target fails with ClassCastException.
 */
public final class ActionTask implements Runnable {
    /**
     * Selects the case in run. Kinds with no case, such as 3 and 7, fall through to the
     * news-loading default.
     */
    public final int kind;
    public final Object target;

    public ActionTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((n_2) this.target).invalidateOptionsMenu();
                return;
            case 1:

                // Runs the pending runnable and only then clears it, so a later run of this case
                // does nothing until b is set again.
                m_2 executor = (m_2) target;
                Runnable pending = executor.b;
                if (pending != null) {
                    pending.run();
                    executor.b = null;
                }
                return;
            case 2:

                p_2.a((p_2) this.target);
                return;
            case 4:

                ((InputMethodManager) ((View) target).getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE)).showSoftInput((View) target, 0);
                return;
            case 5:

                // ON_PAUSE is dispatched when counter b is zero, and that sets c. ON_STOP needs
                // counter a at zero and c set, so with both counters at zero one run dispatches
                // ON_PAUSE and then ON_STOP.
                d0_2 owner = (d0_2) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                if (((d0_2) target).b == 0) {
                    ((d0_2) target).c = true;
                    ((d0_2) target).f.e(Lifecycle.Event.ON_PAUSE);
                }
                if (((d0_2) target).a == 0 && ((d0_2) target).c) {
                    ((d0_2) target).f.e(Lifecycle.Event.ON_STOP);
                    ((d0_2) target).d = true;
                    return;
                }
                return;
            case 6:

                ((CarouselLayoutManager) target).l0();
                return;
            case 8:

                k1.d_2 tracker = (k1.d_2) target;
                tracker.c = false;
                // If i exists and its f() returns true, tracker.a is called again with the same b;
                // otherwise r(b) is applied only while h equals 2.
                if (((SideSheetBehavior) tracker.e).i != null && ((SideSheetBehavior) tracker.e).i.f()) {
                    tracker.a(tracker.b);
                } else if (((SideSheetBehavior) tracker.e).h == 2) {
                    ((SideSheetBehavior) tracker.e).r(tracker.b);
                }
                return;
            case 9:
                ((a2.d_2) target).t(true);
                return;
            case 10:
                // Passes the current popup state to t and stores it in m so the two match.
                a2.m_2 delegate = (a2.m_2) this.target;
                boolean popupShowing = delegate.h.isPopupShowing();
                delegate.t(popupShowing);
                delegate.m = popupShowing;
                return;
            case 11:
                ((TextInputLayout) target).d.requestLayout();
                return;

            case 12:
                JSONObject body = (JSONObject) this.target;
                // Sends the logout body without reading or using any response.
                ApiClient.post("/api/v1/account/logout/", body);
                return;
            case 13:
                ContactsActivity contactsActivity = (ContactsActivity) this.target;
                String[] contactsResponse = ApiClient.get("/api/v1/contacts/");
                // Hands the response array to the UI handler as BackgroundTask kind 5.
                contactsActivity.uiHandler.post(new BackgroundTask(contactsActivity, 5, contactsResponse));
                return;
            case 14:
                MainActivity mainActivity = (MainActivity) this.target;
                // Scroll so that the child whose tag matches the selection is centred.
                for (int i = 0; i < mainActivity.itemsLayout.getChildCount(); i++) {
                    View childAt = mainActivity.itemsLayout.getChildAt(i);
                    if (mainActivity.selectedTag.equals(childAt.getTag())) {
                        // Example: a child with left 400 and width 200 in a 300-wide scroll view
                        // gives 400 - 150 + 100 = 350. Scrolling to 350 shows 350 to 650, which
                        // puts the child's centre, 500, in the middle. Negative results are
                        // clamped to 0.
                        int left = childAt.getLeft() - mainActivity.scrollView.getWidth() / 2;
                        int max = Math.max(0, childAt.getWidth() / 2 + left);
                        mainActivity.scrollView.smoothScrollTo(max, 0);
                        break;
                    }
                }
                return;
            default:
                // Fetches the news and passes the response to the handler as BackgroundTask kind
                // 7.
                NewsActivity newsActivity = (NewsActivity) this.target;
                String[] newsResponse = ApiClient.get("/api/v1/news/");
                newsActivity.handler.post(new BackgroundTask(newsActivity, 7, newsResponse));
        }
    }
}
