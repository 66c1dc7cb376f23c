/*
 * Keeps a registry that links random request codes to string keys and keys to result callbacks. b
 * registers a key, reusing its code if one exists, and at once delivers any result already held
 * for that key. a looks up the key for an incoming code and either delivers the parsed result or
 * stores the raw one in g until b is called. Maps a and b map codes and keys both ways, e holds
 * each callback with its contract, and d lists keys awaiting a result.
 */
package androidx.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.b0_2;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.random.Random;

public final class i_2 {
    public final HashMap a = new HashMap();
    public final HashMap b = new HashMap();
    public final HashMap c = new HashMap();
    public ArrayList d = new ArrayList();

    public final transient HashMap e = new HashMap();
    public final HashMap f = new HashMap();
    public final Bundle g = new Bundle();

    /**
     * Returns false only when the code has no key, otherwise the result is consumed. It is
     * delivered only when a callback exists and the key is in d, and the key then leaves d, so a
     * later result for it is stored in g instead.
     */
    public final boolean a(int requestCode, int resultCode, Intent intent) {
        String key = (String) a.get(requestCode);
        if (key == null) {
            return false;
        }
        androidx.activity.result.e_2 entry = (androidx.activity.result.e_2) e.get(key);
        if (entry == null || entry.a == null || !d.contains(key)) {

            f.remove(key);
            g.putParcelable(key, new androidx.activity.result.b_2(intent, resultCode));
            return true;
        }
        ((b0_2) entry.a).b(entry.b.T0(intent, resultCode));
        d.remove(key);
        return true;
    }

    public final androidx.activity.result.d_2 b(final String key, com.google.android.material.timepicker.a_2 contract, final b0_2 callback) {

        HashMap hashMap = b;
        if (((Integer) hashMap.get(key)) == null) {
            // nextInt(Integer.MAX_VALUE - 65536) yields 0 to Integer.MAX_VALUE - 65537, so adding
            // 65536 keeps codes between 65536 and Integer.MAX_VALUE - 1 without overflow.
            int nextInt = Random.Default.nextInt(Integer.MAX_VALUE - 65536);

            // Offset random codes by 65536 and retry until an unused one is found.
            while (true) {
                if (!a.containsKey(nextInt + 65536)) {
                    break;
                }
                nextInt = Random.Default.nextInt(Integer.MAX_VALUE - 65536);
            }

            int requestCode = nextInt + 65536;
            a.put(requestCode, key);
            hashMap.put(key, requestCode);

        }


        // Registering the same key again replaces its callback and contract but keeps its existing
        // code.
        e.put(key, new androidx.activity.result.e_2(callback, contract));

        if (f.containsKey(key)) {
            Object result = f.get(key);
            f.remove(key);
            callback.b(result);
        }

        // A raw result stored by a is parsed with the newly given contract and removed from g, so
        // it is delivered once.
        final androidx.activity.result.b_2 stored = (androidx.activity.result.b_2) g.getParcelable(key);
        if (stored != null) {
            g.remove(key);
            callback.b(contract.T0(stored.b, stored.a));
        }

        androidx.activity.result.d_2 launcher = new androidx.activity.result.d_2();
        launcher.c = this;
        launcher.a = key;
        launcher.b = contract;
        return launcher;
    }
}
