/*
 * Runs after an operation's transaction and, only when the JVM system property enable_old_isc is
 * "true", forwards the operation to the IISCTaskService of the iscb app. For deletes it first
 * removes isc_datarelation rows that point at the deleted records. The other hooks do nothing.
 */
package kd.bos.ext.isc;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class AutoAdaptorOpAction extends AbstractOpBizRuleAction {

	public void onPreparePropertys(PreparePropertysEventArgs e) {
	}

	public void onAddValidators(AddValidatorsEventArgs e) {
	}

	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		super.afterExecuteOperationTransaction(e);
		String enableOldIsc = System.getProperty("enable_old_isc");
		if(enableOldIsc == null || "true".equals(enableOldIsc) == false) {
			return;
		}
		
		DynamicObject[] cols = e.getDataEntities();		
		if(cols == null || cols.length == 0) { return ; }

		boolean isSuccess = this.getOperationResult().isSuccess();
		// The first record's type names the entity for the whole batch.
		String entityKey = cols[0].getDataEntityType().getName();
		String operationKey = e.getOperationKey();
		if ("delete".equals(operationKey)) {
			List<Object> idList = new ArrayList<>(cols.length);
            for (int i = 0; i < cols.length; i++) {
			  idList.add(cols[i].getPkValue());
			}
		    // Relation rows are deleted only where next_id is one of the deleted primary keys and
		    // systementity_2 is this entity.
		    QFilter nextId =  new QFilter("next_id", "in", idList);
		    QFilter fimageNumber = new QFilter("systementity_2", "=", entityKey);
			DeleteServiceHelper.delete("isc_datarelation", new QFilter[] { nextId, fimageNumber });
		}

		// Called for every operation, deletes included, with the overall success flag rather than
		// per-record results.
		DispatchServiceHelper.invokeBizService("isc", "iscb", "IISCTaskService", "execute",
				new Object[] { entityKey, operationKey,cols, isSuccess } );
	}

	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
	}

	public void endOperationTransaction(EndOperationTransactionArgs e) {
	}

}
