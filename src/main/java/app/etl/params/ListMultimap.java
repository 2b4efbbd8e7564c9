/*
 * Maps each key to a list of distinct values and creates that list on the first add for the key.
 * clone gives the copy its own lists, so adding to one map's lists does not change the other's.
 */
package app.etl.params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListMultimap<K, V> extends HashMap<K, List<V>> {
    public ListMultimap() {
    }
    
    public ListMultimap(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * map<K,V>中添加一个(K,V),如果存在相同的值V,则添加无效
     * @param key 键
     * @param value 值
     * @return 最新的List的size
     */
    public int addValue(K key, V value) {
        // The return value is the list size after the call. For example, adding "a", then "b",
        // then "a" under one key returns 1, 2 and 2, because contains compares with equals.
        List<V> values = this.get(key);
        if (values == null) {
            values = new ArrayList<V>();
            values.add(value);
            this.put(key, values);
        } else if (!values.contains(value)) {
            values.add(value);
        }

        return values.size();
    }

    @Override
    public ListMultimap<K, V> clone() {
        ListMultimap<K, V> result = new ListMultimap<K, V>(this.size());
        Iterator<Entry<K, List<V>>> iter = this.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<K, List<V>> entry = iter.next();
            // Only the lists are new here; keys and value objects are shared with the original
            // map.
            result.put(entry.getKey(), new ArrayList<V>(entry.getValue()));
        }

        return result;
    }
}
