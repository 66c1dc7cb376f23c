package app.savedstate;

import java.util.HashMap;

/**
 * Stand-in for AndroidX's saved state registry: keeps each provider under its key.
 */
public final class StateRegistry {
    public final HashMap<String, StateProvider> providers = new HashMap<>();

    public final void registerProvider(String key, StateProvider provider) {
        providers.put(key, provider);
    }
}
