// Stand-in for the platform's data row: named properties.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class DynamicObject {
    private final Map<String, Object> properties = new HashMap<>();

    public Object get(String name) {
        return properties.get(name);
    }

    public void set(String name, Object value) {
        properties.put(name, value);
    }

    public long getLong(String name) {
        return ((Number) get(name)).longValue();
    }

    public String getString(String name) {
        return (String) get(name);
    }
}
