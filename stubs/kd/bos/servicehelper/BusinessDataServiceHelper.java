// Stand-in for the platform's data service: rows held in memory, a list per entity name.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    static final Map<String, List<DynamicObject>> data = new ConcurrentHashMap<>();

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return QueryServiceHelper.queryOne(entityName, "id", new QFilter[]{new QFilter("id", "=", pk)});
    }

    public static void save(String entityName, DynamicObject row) {
        data.computeIfAbsent(entityName, name -> new CopyOnWriteArrayList<>()).add(row);
    }
}
