package v0;

import android.view.View;

/**
 * Stand-in for AndroidX's RecyclerView view holder: the page view it holds.
 */
public class e1_2 {
    public final View itemView;

    public e1_2(View itemView) {
        this.itemView = itemView;
    }
}
