// Stand-in for the platform's query service over the in-memory data; only "=" filters are supported.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.data.getOrDefault(entityName, Collections.emptyList()).stream()
                .filter(row -> Arrays.stream(filters).allMatch(f -> Objects.equals(row.get(f.getProperty()), f.getValue())))
                .findFirst().orElse(null);
    }
}
