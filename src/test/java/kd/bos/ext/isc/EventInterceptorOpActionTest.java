/*
 * Checks EventInterceptorOpAction. After an operation it pushes entity, operation and rows to
 * EventInterceptorService.start, recorded as text in sent. Instead it publishes a map to
 * isc_event_exception_queue when the event type is mq or the push throws. setUp stores rows 1 and
 * 2 numbered "stored", while run passes fresh rows numbered "given", so the number in the text
 * shows which data went out. The queue list is shared by all tests, hence the clear in setUp.
 */
package kd.bos.ext.isc;

import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class EventInterceptorOpActionTest {

    /**
     * A save is expected to send pk-only copies, so every number reads null: neither "given" nor
     * "stored".
     */
    private static final String SAVED = "bd_material save 1/null 2/null";

    private final List<String> sent = new ArrayList<>();
    private final List<Object> queue = MQFactory.get().getMessages("isc", "isc_event_exception_queue");
    private final EventInterceptorOpAction action = new EventInterceptorOpAction();

    @BeforeEach
    void setUp() {
        RequestContext.get().setAccountId("event");
        RequestContext.get().setTraceId("trace-7");
        DispatchServiceHelper.register("isc", "iscb", "EventInterceptorService", "start",
                params -> sent.add(describe(params[0], params[1], params[2])));
        queue.clear();
        SaveServiceHelper.save(new DynamicObject[] { row(1L, "stored"), row(2L, "stored") });
    }

    @AfterEach
    void tearDown() {
        DeleteServiceHelper.delete("bd_material", new QFilter[0]);
        System.clearProperty("isc.event.type");
        System.clearProperty("isc_check_nested_event");
    }

    private static DynamicObject row(long id, String number) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bd_material");
        row.set("id", id);
        row.set("number", number);
        return row;
    }

    private void run(String operation) {
        DynamicObject[] rows = { row(1L, "given"), row(2L, "given") };
        action.beforeExecuteOperationTransaction(new BeforeOperationArgs(operation, rows));
        // For a delete the stored rows are removed between the two events, as the platform would
        // do, so the test can see what was loaded before the delete.
        if ("delete".equals(operation)) {
            DeleteServiceHelper.delete("bd_material", new QFilter[0]);
        }
        action.afterExecuteOperationTransaction(new AfterOperationArgs(operation, rows));
    }

    /**
     * Writes entity, operation and then pk/number per row, e.g. "bd_material delete 1/stored
     * 2/stored".
     */
    private static String describe(Object entity, Object operation, Object data) {
        StringBuilder text = new StringBuilder(entity + " " + operation);
        for (DynamicObject row : (DynamicObject[]) data) {
            text.append(' ').append(row.getPkValue()).append('/').append(row.get("number"));
        }
        return text.toString();
    }

    /**
     * Expects exactly one message, a map with entity, operation and data keys whose content
     * matches a normal save push.
     */
    private void assertQueued() {
        Map<?, ?> message = (Map<?, ?>) queue.get(0);
        assertEquals(1, queue.size());
        assertEquals(SAVED, describe(message.get("entity"), message.get("operation"), message.get("data")));
    }

    @Test
    void saveSendsPkOnlyCopies() {
        run("save");
        assertEquals(singletonList(SAVED), sent);
    }

    @Test
    void failedResultSendsOnlyTheSuccessfulRows() {
        action.getOperationResult().setSuccess(false);
        run("save");
        assertTrue(sent.isEmpty());
        action.getOperationResult().getSuccessPkIds().add(2L);
        run("save");
        assertEquals(singletonList("bd_material save 2/null"), sent);
    }

    @Test
    void deleteSendsTheFullRowsLoadedBeforeTheDelete() {
        run("delete");
        assertEquals(singletonList("bd_material delete 1/stored 2/stored"), sent);
    }

    @Test
    void transactionSendsOnlyAfterTheCommit() {
        TX.begin();
        run("save");
        assertTrue(sent.isEmpty());
        TX.end(true);
        TX.begin();
        run("save");
        TX.end(false);
        assertEquals(singletonList(SAVED), sent);
    }

    @Test
    void connectorCallIsDroppedUnlessNestedEventsAreAllowed() {
        Map<String, String> variables = action.getOption().getVariables();
        variables.put("connector", "true");
        variables.put("isc_allow_nested_event", "true");
        run("save");
        System.setProperty("isc_check_nested_event", "true");
        variables.remove("isc_allow_nested_event");
        run("save");
        assertTrue(sent.isEmpty());
        variables.put("isc_allow_nested_event", "true");
        run("save");
        assertEquals(singletonList(SAVED), sent);
    }

    @Test
    void mqTypePublishesToTheQueue() {
        // Set to mq, the event skips the service and lands in the queue as one message.
        System.setProperty("isc.event.type", "mq");
        run("save");
        assertTrue(sent.isEmpty());
        assertQueued();
    }

    @Test
    void failedPushAddsTheTraceIdAndRepublishes() {
        // Registered after setUp so that this throwing handler is the one called. The failure must
        // add an error whose message holds trace id "trace-7" and must republish the payload to
        // the queue.
        DispatchServiceHelper.register("isc", "iscb", "EventInterceptorService", "start", params -> {
            throw new IllegalStateException("iscb is down");
        });
        run("save");
        assertTrue(action.getOperationResult().getAllErrorInfo().get(0).getMessage().contains("trace-7"));
        assertQueued();
    }
}
