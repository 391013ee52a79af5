/*
 * Publishes one empty message to the isc_mqstarter queue of the isc region once per account id.
 * The account is marked under the class lock before publishing, so concurrent callers skip; if
 * publishing throws, the mark is removed and a later call tries again.
 */
package kd.bos.ext.isc;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

public class StartISCConsumer {
	
	private static Log logger = LogFactory.getLog(StartISCConsumer.class);
	
	
	public static final String ISC_REGION = "isc";
	public static final String ISC_MQ_STARTER = "isc_mqstarter";
	private static volatile Set<String> hasInit = ConcurrentHashMap.newKeySet();

	public static void start() {		
		if (hasInit.contains(CacheKeyUtil.getAcctId())) {
			return;
		}
		
		synchronized (StartISCConsumer.class) {			
			if(hasInit.contains(CacheKeyUtil.getAcctId())) {
				return;
			}
			
			hasInit.add(CacheKeyUtil.getAcctId());
		}
		
		try {
			MessagePublisher pub = MQFactory.get().createSimplePublisher(ISC_REGION, ISC_MQ_STARTER);
			pub.publish("");
		} catch (Throwable e) {
			logger.error("ISC平台的生产者发送消息异常！", e);
			hasInit.remove(CacheKeyUtil.getAcctId());
		}

	}

}
