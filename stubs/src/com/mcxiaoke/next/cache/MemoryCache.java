/* Stand-in for the next library's MemoryCache: objects kept in memory by key, least recently used dropped past 256 entries. */
package com.mcxiaoke.next.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    private static final int MAX_ENTRIES = 256;
    private static final MemoryCache sDefault = new MemoryCache();

    private final Map<String, Object> mMap = new LinkedHashMap<String, Object>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public static MemoryCache getDefault() {
        return sDefault;
    }

    public synchronized Object get(String key) {
        return mMap.get(key);
    }

    public synchronized <T> T get(String key, Class<T> clazz) {
        Object value = mMap.get(key);
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    public synchronized Object put(String key, Object value) {
        return mMap.put(key, value);
    }

    public synchronized Object remove(String key) {
        return mMap.remove(key);
    }

    public synchronized void clear() {
        mMap.clear();
    }
}
