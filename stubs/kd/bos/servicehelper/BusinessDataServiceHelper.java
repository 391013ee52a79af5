// Stand-in for the platform's data service: rows kept in memory by entity name.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, List<DynamicObject>> TABLES = new ConcurrentHashMap<>();

    public static List<DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, name -> new ArrayList<>());
    }

    /**
     * selectProperties is ignored and stored rows come back whole; the platform returns only the
     * listed properties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : table(entityName)) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                found.add(row);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return load(type.getName(), "", new QFilter[] { new QFilter("id", "in", Arrays.asList(pks)) });
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entityName));
    }
}
