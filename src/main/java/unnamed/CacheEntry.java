/*
 * Holds cached response bytes together with an absolute expiry time in epoch milliseconds.
 */
package unnamed;

public final class CacheEntry {
    byte[] data;
    long expiresAt;

    public CacheEntry(byte[] data, long expiresAt) {
        this.data = data;
        this.expiresAt = expiresAt;
    }
}
