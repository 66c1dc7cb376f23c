package sorting;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Orders search results by their "price": kind 1 hotels cheapest first, 2 dearest first, 3 a
 * hotel's tours cheapest first. A missing price counts as 0.
 */
public final class ResultComparator implements Comparator {
    public final int kind;

    public ResultComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        int a = ((JSONObject) first).optInt("price", 0);
        int b = ((JSONObject) second).optInt("price", 0);
        return kind == 2 ? Integer.compare(b, a) : Integer.compare(a, b);
    }
}
