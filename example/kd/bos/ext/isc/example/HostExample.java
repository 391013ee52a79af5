// Plays the platform for the plug-ins and services, on the stand-in in stubs/.
package kd.bos.ext.isc.example;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.ext.isc.AdaptorCacheService;
import kd.bos.ext.isc.AutoAdaptorOpAction;
import kd.bos.ext.isc.EventInterceptorOpAction;
import kd.bos.ext.isc.StartISCConsumer;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class HostExample {

    public static void main(String[] args) {
        // These land on this thread's RequestContext; AppCache keys its values by the account, so
        // the guide map built below is held under "account1".
        RequestContext.get().setTenantId("tenant1");
        RequestContext.get().setAccountId("account1");
        RequestContext.get().setTraceId("trace1");

        // One guide: remote system 356302100323482624, meta entity bd_material, reverse operations
        // save and delete. Going by the cache tests, which use the same remote id, save should
        // print true and audit false, since audit is not listed.
        SaveServiceHelper.save(new DynamicObject[] { guide(1L, 356302100323482624L, "bd_material", "save", "delete") });
        System.out.println("bd_material/save in map: " + AdaptorCacheService.isValidSyncEntity("bd_material", "save"));
        System.out.println("bd_material/audit in map: " + AdaptorCacheService.isValidSyncEntity("bd_material", "audit"));

        // Both handlers feed print, which reads entity at params[0], operation at params[1] and
        // the rows array at params[2]. The task call also passes a success flag at params[3], as
        // AutoAdaptorOpActionTest asserts.
        DispatchServiceHelper.register("isc", "iscb", "EventInterceptorService", "start", params -> print("push", params));
        DispatchServiceHelper.register("isc", "iscb", "IISCTaskService", "execute", params -> print("task", params));

        DynamicObject[] materials = { row("bd_material", 10L), row("bd_material", 11L) };
        // Stores rows 10 and 11, so the delete below has rows to load before removing them.
        runOperation("save", materials);
        // The delete runs inside a transaction, so its push waits for the commit.
        TX.begin();
        runOperation("delete", materials);
        // false means not rolled back, so the listeners see a commit and the delayed push goes out
        // here. A rollback, true, would drop it.
        TX.end(false);

        // Both calls share account1, and the test expects one message per account, so
        // isc_mqstarter should count 1 if nothing else published there.
        StartISCConsumer.start();
        StartISCConsumer.start();
        System.out.println("isc_mqstarter: " + MQFactory.get().getMessages("isc", "isc_mqstarter").size()
                + ", isc_event_exception_queue: " + MQFactory.get().getMessages("isc", "isc_event_exception_queue").size());
    }

    /**
     * Drives the plug-in events in the platform's order. Every plug-in gets the events up to
     * beginOperationTransaction, then the data change runs, then the end and after events. So
     * before-events still see stored rows, and after-events run once the change is done.
     */
    private static void runOperation(String operation, DynamicObject[] rows) {
        // A new pair for each operation, so each starts with success true, no success pks and no
        // option variables. EventInterceptorOpAction always goes first.
        AbstractOpBizRuleAction[] plugins = { new EventInterceptorOpAction(), new AutoAdaptorOpAction() };
        for (AbstractOpBizRuleAction plugin : plugins) {
            plugin.onPreparePropertys(new PreparePropertysEventArgs());
            plugin.onAddValidators(new AddValidatorsEventArgs());
            plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(operation, rows));
            plugin.beginOperationTransaction(new BeginOperationTransactionArgs());
        }
        if ("delete".equals(operation)) {
            // Filters on id in [10, 11]. The stub QFilter compares values as strings, so these
            // Long pks match the stored ids.
            DeleteServiceHelper.delete("bd_material", new QFilter[] { new QFilter("id", "in", pks(rows)) });
        } else {
            SaveServiceHelper.save(rows);
        }
        for (AbstractOpBizRuleAction plugin : plugins) {
            plugin.endOperationTransaction(new EndOperationTransactionArgs());
            plugin.afterExecuteOperationTransaction(new AfterOperationArgs(operation, rows));
        }
    }

    /** An isc_guide row of a remote system, its meta entity number and reverse entity operations. */
    public static DynamicObject guide(long id, long remoteId, String entity, String... operations) {
        DynamicObject guide = row("isc_guide", id);
        guide.set("remotesystem", row("isc_remotesystem", remoteId));
        // The meta entity reuses the guide id. Its number is the entity that the cache map is
        // keyed by.
        DynamicObject meta = row("isc_metaentity", id);
        meta.set("number", entity);
        guide.set("metaentity", meta);
        // Operations are added as given, empty or repeated ones included; the cache test passes ""
        // and a second "save" on purpose.
        for (String operation : operations) {
            DynamicObject reverse = BusinessDataServiceHelper.newDynamicObject("isc_guide_reverseentity");
            reverse.set("operation", operation);
            guide.getDynamicObjectCollection("reverseentity").add(reverse);
        }
        return guide;
    }

    private static DynamicObject row(String entity, long id) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set("id", id);
        return row;
    }

    private static List<Object> pks(DynamicObject[] rows) {
        return Arrays.stream(rows).map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /**
     * The push passes three params and prints no success part. The task call {"bd_material",
     * "delete", rows, false} prints "task: bd_material delete pks [10, 11], success false".
     */
    private static Object print(String what, Object[] params) {
        String success = params.length > 3 ? ", success " + params[3] : "";
        System.out.println(what + ": " + params[0] + " " + params[1] + " pks " + pks((DynamicObject[]) params[2]) + success);
        return null;
    }
}
