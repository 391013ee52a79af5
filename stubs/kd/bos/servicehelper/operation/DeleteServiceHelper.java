// Stand-in for the platform's delete service: removes the rows that meet every filter.
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        DynamicObject[] found = BusinessDataServiceHelper.load(entityName, "", filters);
        // Rows are dropped from the in-memory table only, where the platform deletes them from the
        // database.
        BusinessDataServiceHelper.table(entityName).removeAll(Arrays.asList(found));
        return found.length;
    }
}
