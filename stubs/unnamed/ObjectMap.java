/*
 * Stand-in for the ad SDK's unnamed.ObjectMap (ad service, served by no registry): the map the SDK
 * keeps its preference stores in.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ObjectMap<K, V> {

    private final Map<K, V> map = new HashMap<>();

    public V get(K key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }
}
