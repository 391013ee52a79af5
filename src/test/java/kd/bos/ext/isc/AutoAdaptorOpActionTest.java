/*
 * Checks AutoAdaptorOpAction's after-operation step. With enable_old_isc set to "true", a delete
 * removes the isc_datarelation rows whose next_id equals a deleted pk and whose systementity_2 is
 * the entity. It then hands entity, operation, rows and the result's success flag to
 * IISCTaskService.execute, which records them in calls. setUp seeds three relations for every
 * test, and tearDown clears them and the property.
 */
package kd.bos.ext.isc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class AutoAdaptorOpActionTest {

    private final List<Object[]> calls = new ArrayList<>();
    /**
     * A single bd_material row, given pk 1 in setUp.
     */
    private final DynamicObject[] rows = { BusinessDataServiceHelper.newDynamicObject("bd_material") };

    @BeforeEach
    void setUp() {
        RequestContext.get().setAccountId("auto");
        rows[0].set("id", 1L);
        DispatchServiceHelper.register("isc", "iscb", "IISCTaskService", "execute", calls::add);
        SaveServiceHelper.save(new DynamicObject[] { relation(1L, "bd_material"), relation(2L, "bd_material"),
                relation(1L, "bd_customer") });
    }

    @AfterEach
    void tearDown() {
        System.clearProperty("enable_old_isc");
        DeleteServiceHelper.delete("isc_datarelation", new QFilter[0]);
    }

    private static DynamicObject relation(long nextId, String entity) {
        DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("isc_datarelation");
        // The id joins next_id and entity, e.g. 1 and bd_material give "1bd_material", so
        // relationIds shows which relations survive.
        relation.set("id", nextId + entity);
        relation.set("next_id", nextId);
        relation.set("systementity_2", entity);
        return relation;
    }

    private static List<Object> relationIds() {
        return Arrays.stream(BusinessDataServiceHelper.load("isc_datarelation", "id", new QFilter[0]))
                .map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void deleteDropsTheEntitysRelationsAndHandsTheTaskOn() {
        System.setProperty("enable_old_isc", "true");
        AutoAdaptorOpAction action = new AutoAdaptorOpAction();
        action.getOperationResult().setSuccess(false);
        action.afterExecuteOperationTransaction(new AfterOperationArgs("delete", rows));
        // Only 1bd_material goes: 2bd_material has another next_id and 1bd_customer another
        // entity. The failed result still makes the call, with false as its fourth argument.
        assertEquals(Arrays.asList("2bd_material", "1bd_customer"), relationIds());
        assertArrayEquals(new Object[] { "bd_material", "delete", rows, false }, calls.get(0));
    }

    @Test
    void doesNothingUnlessOldIscIsEnabled() {
        // Upper-case "TRUE" leaves all three relations and makes no call, so only the exact value
        // "true" turns the step on.
        System.setProperty("enable_old_isc", "TRUE");
        new AutoAdaptorOpAction().afterExecuteOperationTransaction(new AfterOperationArgs("delete", rows));
        assertEquals(Arrays.asList("1bd_material", "2bd_material", "1bd_customer"), relationIds());
        assertTrue(calls.isEmpty());
    }
}
