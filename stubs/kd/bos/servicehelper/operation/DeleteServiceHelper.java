// Stand-in for the platform's delete service: removes the rows that meet every filter.
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        List<DynamicObject> table = BusinessDataServiceHelper.table(entityName);
        int before = table.size();
        table.removeIf(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)));
        return before - table.size();
    }
}
