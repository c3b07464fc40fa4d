package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Insertion-ordered map that drops its eldest entry once the size exceeds maxEntries, the limit
 * given to the constructor.
 */
public final class LruMap<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;

    private int maxEntries = 100;

    public LruMap(int maxEntries) {
        super();
        this.maxEntries = maxEntries;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxEntries;
    }
}
