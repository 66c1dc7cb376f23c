package app.savedstate;

import android.os.Bundle;

/**
 * Stand-in for AndroidX's saved state provider: saveState() gives the state to keep.
 */
public interface StateProvider {
    Bundle saveState();
}
