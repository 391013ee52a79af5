// Stand-in for the platform's save service: puts rows in memory, replacing those with the same pk.
package kd.bos.servicehelper.operation;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            List<DynamicObject> table = BusinessDataServiceHelper.table(row.getDataEntityType().getName());
            table.removeIf(old -> Objects.equals(old.getPkValue(), row.getPkValue()));
            table.add(row);
        }
        return rows;
    }
}
