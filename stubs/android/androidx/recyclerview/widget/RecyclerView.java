package androidx.recyclerview.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for AndroidX's RecyclerView as a horizontal pager: it shows one of the adapter's items
 * at a time in a single holder, and a one-finger horizontal swipe turns to the next or previous
 * item.
 */
public class RecyclerView extends FrameLayout {
    public Adapter adapter;
    public ViewHolder holder;
    public int position;
    public final int touchSlop;
    public float downX;
    public float downY;

    public RecyclerView(Context context) {
        super(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Creates the one holder and shows the first item.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        holder = adapter.onCreateViewHolder(this, 0);
        addView(holder.itemView);
        position = 0;
        if (adapter.getItemCount() > 0) {
            adapter.onBindViewHolder(holder, 0);
        }
    }

    /**
     * Shows the item at the position; a position outside the adapter is ignored.
     */
    public void scrollToPosition(int position) {
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        this.position = position;
        adapter.onBindViewHolder(holder, position);
    }

    /**
     * Takes the gesture from the page once a single finger has moved sideways past the touch slop
     * (more than it moved up or down); pinches stay with the page.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return false;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || event.getPointerCount() != 1) {
            return false;
        }
        float dx = Math.abs(event.getX() - downX);
        return dx > touchSlop && dx > Math.abs(event.getY() - downY);
    }

    /**
     * On lifting the finger, a swipe to the left shows the next item and one to the right the
     * previous one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (dx < -touchSlop) {
                scrollToPosition(position + 1);
            } else if (dx > touchSlop) {
                scrollToPosition(position - 1);
            }
        }
        return true;
    }

    /**
     * Stand-in for the RecyclerView adapter: the item count, binding a holder to a position and
     * creating a holder for the list.
     */
    public abstract static class Adapter {
        public abstract int getItemCount();

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    }

    /**
     * Stand-in for the RecyclerView view holder: the page view it holds.
     */
    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
