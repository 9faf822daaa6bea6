/* Stand-in for the next library's IDiscCache: strings kept on disc by key. */
package com.mcxiaoke.next.cache;

public interface IDiscCache {
    String get(String key);

    void put(String key, String value);

    void clear();
}
