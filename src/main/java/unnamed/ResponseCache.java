/*
 * Keeps response bytes in memory, grouped by a group name and then a key. Each group is an LruMap
 * capped at 100 entries. Every public method synchronizes on the instance. Data is copied both
 * when stored and when returned, so callers never share an array with the cache. Expiry is checked
 * only when an entry is read.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * レスポンスのキャッシュマネージャ
 */
final public class ResponseCache {
    /**
     * Shared instance that CacheResponseHandler writes into.
     */
    public static ResponseCache INSTANCE;
    /**
     * Group name to per-group map; a group is created on first put and dropped as a whole by
     * clearGroup.
     */
    private Map<String, Map<String, CacheEntry>> groups = new HashMap<String, Map<String, CacheEntry>>();

    /**
     * キーに関連づいたキャッシュデータを取得する
     *
     * @param group 取得するキャッシュグループ
     * @param key   取得するキャッシュキー
     * @return データのバイト配列 cacheが取得できない場合はnull
     */
    public final synchronized byte[] get(String group, String key) {
        byte[] result = null;
        // Checking containsKey first stops a read from creating an empty group through getGroup; a
        // null key always misses.
        if (key != null && groups.containsKey(group)) {
            Map<String, CacheEntry> groupData = getGroup(group);
            CacheEntry entry = groupData.get(key);
            // An expiry equal to the current time already counts as expired; an entry with
            // expiresAt 1000 read at 1000 is removed and null is returned.
            if (entry != null && entry.expiresAt <= System.currentTimeMillis()) {
                // expiresの期限が切れていた場合はnull
                groupData.remove(key);
                entry = null;
            }
            if (entry != null) {
                byte[] data = entry.data;
                // Returns a copy, so a caller changing the array does not alter the cached data.
                result = new byte[data.length];
                System.arraycopy(data, 0, result, 0, data.length);
            }
        }
        return result;
    }

    /**
     * データを関連づいたキャッシュデータを保存する
     *
     * @param group     保存するグループ
     * @param key       保存するキー
     * @param data      保存するデータ
     * @param expiresAt 有効期限(ミリ秒)
     */
    public final synchronized void put(String group, String key, byte[] data, long expiresAt) {
        // Stores a copy, so later changes to the caller's array do not reach the cache; an
        // existing key is replaced.
        byte[] shadow = new byte[data.length];
        System.arraycopy(data, 0, shadow, 0, data.length);
        getGroup(group).put(key, new CacheEntry(shadow, expiresAt));
    }

    /**
     * グループを消去する
     *
     * @param group 消去するグループ
     */
    public final synchronized void clearGroup(String group) {
        // Removing an unknown group does nothing.
        groups.remove(group);
    }

    /**
     * キャッシュを全て削除する
     */
    public final synchronized void clear() {
        groups.clear();
    }

    private Map<String, CacheEntry> getGroup(String group) {
        Map<String, CacheEntry> groupMap = groups.get(group);
        if (groupMap == null) {
            // LruMap keeps insertion order, so the 101st distinct key in a group drops the oldest
            // inserted one. Reads do not refresh an entry, and replacing an existing key does not
            // move it either.
            groupMap = new LruMap<String, CacheEntry>(100);
            groups.put(group, groupMap);
        }
        return groupMap;
    }
}
