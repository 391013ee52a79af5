/*
 * Intercepts a business operation and pushes the records it succeeded on to the integration cloud,
 * either as a call to the EventInterceptorService of the iscb app or as a message on
 * isc_event_exception_queue. For deletes, beforeExecuteOperationTransaction reloads the full
 * records while they still exist and keeps them in dataEntities, which
 * afterExecuteOperationTransaction then uses in place of the passed records. The after hook
 * filters to successful records and trims non-delete records to their primary key. It then hands
 * them to handleEventData either at once or, inside a transaction, through an OpActionListener
 * that fires only after commit. A failed call falls back to the message queue.
 */
package kd.bos.ext.isc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.SystemPropertyUtils;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 拦截实体事件
 */
public class EventInterceptorOpAction extends AbstractOpBizRuleAction {

    private static final Log logger = LogFactory.getLog(EventInterceptorOpAction.class);
    /**
     * Filled only for delete operations by the before hook and read by the after hook of the same
     * instance; it stays null otherwise.
     */
    private DynamicObject[] dataEntities;

    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        logger.info("拦截到操作：" + args.getOperationKey());
        if ("delete".equalsIgnoreCase(args.getOperationKey())) {
            DynamicObject[] objects = args.getDataEntities();
            if (objects != null && objects.length > 0) {
                String entity = args.getDataEntities()[0].getDynamicObjectType().getName();
                Object[] pkArray = Arrays.stream(objects).map(DataEntityBase::getPkValue).toArray();
                // Loaded before the transaction deletes the rows, so the after hook can still send
                // full field values.
                dataEntities = BusinessDataServiceHelper.load(pkArray, MetadataServiceHelper.getDataEntityType(entity));
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] objects = e.getDataEntities();
        int length = objects == null ? 0 : objects.length;
        Map<String, String> variables = this.getOption().getVariables();
        // Operations started by a connector are ignored unless both the tenant property
        // isc_check_nested_event and the operation variable isc_allow_nested_event are "true", so
        // connector-driven writes raise events only when both switches are on.
        if (Boolean.TRUE.equals(Boolean.valueOf(variables.get("connector")))) {
            String tenantId = RequestContext.get().getTenantId();
            String needCheckNestedEvent = SystemPropertyUtils.getProptyByTenant("isc_check_nested_event", tenantId);
            if (!"true".equals(needCheckNestedEvent)) {
                logger.info(String.format("来自连接器的线程且系统未开启需要检查嵌套事件，单据数据条数：%d, 忽略...", length));
                return;
            }
            if (!"true".equals(variables.get("isc_allow_nested_event"))) {
                logger.info(String.format("来自连接器的线程且操作未开启允许嵌套事件调用，单据数据条数：%d, 忽略...", length));
                return;
            }
        }
        logger.info(String.format("事务执行后，拦截到单据%s的操作，包含数据条数为：%d", e.getOperationKey(), length));

        if (ArrayUtils.isEmpty(objects)) {
            return;
        }
        String entity = objects[0].getDataEntityType().getName();
        String operation = e.getOperationKey();
        // A delete sends the full records preloaded by the before hook; if none were loaded, the
        // passed records are used.
        if ("delete".equalsIgnoreCase(operation) && dataEntities != null) {
            objects = dataEntities;
        }

        List<DynamicObject> successObjects = getSuccessObjects(objects);
        if (successObjects.isEmpty()) {
            logger.warn(String.format("单据%s中%s操作成功条数为0，事件集成同步将被忽略.", entity, e.getOperationKey()));
            return;
        }

        if (!"delete".equalsIgnoreCase(operation)) {
            // Non-delete payloads carry only the primary key, so receivers get ids rather than
            // full field values.
            successObjects = cloneObjectOnlyHasPk(entity, successObjects);
        }

        // Inside a transaction the push waits for commit and is dropped on rollback; outside one
        // it runs at once.
        if (TX.inTX()) {
            TX.addCommitListener(new OpActionListener(entity, operation, successObjects));
        } else {
            handleEventData(entity, operation, successObjects);
        }
    }

    /**
     * Keeps the entity, operation and records for the commit callback, which runs after
     * afterExecuteOperationTransaction has returned.
     */
    private class OpActionListener implements CommitListener {

        private String entity;
        private String operation;
        private List<DynamicObject> successObjects;

        public OpActionListener(String entity, String operation, List<DynamicObject> successObjects) {
            this.entity = entity;
            this.operation = operation;
            this.successObjects = successObjects;
        }

        @Override
        public void onEnded(boolean rollbacked) {
            if(!rollbacked){
                handleEventData(entity, operation, successObjects);
            }
        }
    }

    /**
     * A tenant property isc.event.type of "mq" publishes to the queue; any other value, null
     * included, calls the service synchronously. An exception from either path adds an Info-level
     * notice to the operation result and republishes to the same queue.
     */
    private void handleEventData(String entity, String operation, List<DynamicObject> successObjects) {
        try {
            String tenantId = RequestContext.get().getTenantId();
            String type = SystemPropertyUtils.getProptyByTenant("isc.event.type", tenantId);
            if ("mq".equals(type)) {
                publishMessage(entity, operation, successObjects.toArray(new DynamicObject[0]));
                logger.info("push mq success.");
            } else {
                DispatchServiceHelper.invokeBizService("isc", "iscb", "EventInterceptorService", "start",
                        new Object[]{entity, operation, successObjects.toArray(new DynamicObject[0])});
            }
            logger.info(String.format("单据%s的%s事件推送完成，数据%d条, ID[%s]",
                    entity, operation, successObjects.size(), getPkIds(successObjects)));
        } catch (Exception ex) {
            String error = String.format(ResManager.loadKDString("集成云节点可能发生异常，已通过MQ补偿，请稍候查看集成云触发日志。涉及的单据%1$s，事件%2$s，数据%3$s条, ID[%4$s]。", "EventInterceptorOpAction_0", "bos-isc-ext"),
                    entity, operation, successObjects.size(), getPkIds(successObjects));
            logger.error(error, ex);
            collectInteractError();
            publishMessage(entity, operation, successObjects.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Builds one new empty object of the entity type per record, with only id set, keeping the
     * input order.
     */
    private List<DynamicObject> cloneObjectOnlyHasPk(String entity, List<DynamicObject> successObjects) {
        List<DynamicObject> successPks = new ArrayList<>(successObjects.size());
        for (DynamicObject successObject : successObjects) {
            DynamicObject objectOnlyHasPk = BusinessDataServiceHelper.newDynamicObject(entity);
            objectOnlyHasPk.set("id", successObject.getPkValue());
            successPks.add(objectOnlyHasPk);
        }
        return successPks;
    }

    /**
     * Adds an Info-level entry carrying the request trace id to this operation's result, so the
     * user is told to check the monitor log.
     */
    private void collectInteractError() {
        OperateErrorInfo info = new OperateErrorInfo("", ErrorLevel.Info, null);
        info.setMessage(String.format(ResManager.loadKDString("集成云节点可能发生异常，请通知管理员检查monitor日志，traceId:%s", "EventInterceptorOpAction_1", "bos-isc-ext"), RequestContext.get().getTraceId()));
        this.operationResult.addErrorInfo(info);
    }

    /**
     * When the whole operation succeeded, every record is kept; otherwise only records whose
     * primary key is in successPkIds are kept, and the rest are logged by id. Example: records 1,
     * 2, 3 with successPkIds [1, 3] keep 1 and 3 and log 2.
     */
    private List<DynamicObject> getSuccessObjects(DynamicObject[] objects) {
        List<DynamicObject> successObjects = new ArrayList<>(objects.length);

        List<Object> successPkIds = getOperationResult().getSuccessPkIds();
        if (getOperationResult().isSuccess()) {
            successObjects = Arrays.asList(objects);
        } else {
            logger.info("操作成功状态：false，successPkIds数量：" + successPkIds.size());
            List<Object> ignoreList = new ArrayList<>();
            for (DynamicObject object : objects) {
                if (successPkIds.contains(object.getPkValue())) {
                    successObjects.add(object);
                } else {
                    ignoreList.add(object.getPkValue());
                }
            }
            if (!ignoreList.isEmpty()) {
                logger.warn("存在单据不在successPkIds中而被忽略，忽略数量：" + ignoreList.size() + ", 其ID：" +
                        getPkIds(ignoreList));
            }
        }
        return successObjects;
    }

    /**
     * Joins ids with commas for logging, taking a DynamicObject's primary key or any other value
     * as is. After the item at index 100 it appends "..." and stops, so at most 101 ids appear.
     */
    private String getPkIds(List<?> objects) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < objects.size(); i++) {
            Object o = objects.get(i);
            if (sb.length() > 0) {
                sb.append(',');
            }
            if (o instanceof DynamicObject) {
                sb.append(((DynamicObject) o).getPkValue());
            } else {
                sb.append(o);
            }
            if (i >= 100) {
                sb.append("...");
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Sends a map with the keys entity, operation and data; the publisher is closed even when
     * publish throws.
     */
    private void publishMessage(String entityKey, String operationKey, DynamicObject[] objects) {
        MessagePublisher publisher = MQFactory.get().createSimplePublisher("isc", "isc_event_exception_queue");
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("entity", entityKey);
            map.put("operation", operationKey);
            map.put("data", objects);
            publisher.publish(map);
        } finally {
            publisher.close();
        }
    }
}
