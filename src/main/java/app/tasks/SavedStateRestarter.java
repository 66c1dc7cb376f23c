/*
 * Supplies a saved-state Bundle in one of two modes chosen by the constructor. Kind 0 wraps a
 * PhoneInputHost and returns an empty bundle after a null check. Kind 1 keeps a set of class
 * names, registers itself with the registry under a fixed key, and saves that set as a string
 * list.
 */
package app.tasks;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import app.savedstate.StateProvider;
import app.savedstate.StateRegistry;

public final class SavedStateRestarter implements StateProvider {
    public final int kind;
    public final Object payload;

    public SavedStateRestarter(PhoneInputHost host) {
        this.kind = 0;
        this.payload = host;
    }

    public SavedStateRestarter(StateRegistry registry) {
        this.kind = 1;
        Intrinsics.checkNotNullParameter(registry, "registry");
        // A LinkedHashSet drops duplicates and keeps insertion order, so the saved list holds each
        // name once, in the order it was added.
        this.payload = new LinkedHashSet();
        // payload is assigned before registration, so a save requested right away already finds
        // the set.
        registry.registerProvider("androidx.savedstate.Restarter", this);
    }

    @Override // StateProvider
    public final Bundle saveState() {
        switch (kind) {
            case 0:
                Bundle bundle = new Bundle();
                // only checked for null, nothing is written
                ((PhoneInputHost) payload).getSavedState().getClass();
                return bundle;
            default:
                Bundle bundle2 = new Bundle();
                bundle2.putStringArrayList("classes_to_restore", new ArrayList<>((Set) payload));
                return bundle2;
        }
    }
}
