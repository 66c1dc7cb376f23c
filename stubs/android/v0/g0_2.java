package v0;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for AndroidX's RecyclerView adapter: a() the item count, c() binds a holder to a
 * position, d() creates a holder for the list.
 */
public abstract class g0_2 {
    public abstract int a();

    public abstract void c(e1_2 holder, int position);

    public abstract e1_2 d(RecyclerView parent);
}
