/*
 * Answers whether an entity and operation pair belongs to the quick-integration set, which is kept
 * as a map from entity number to operation keys in the ISCB app cache under quickIscEntity.
 * isValidSyncEntity first calls initCache, which loads the map through innerInit at most once per
 * account id. The hasInit set marks accounts already loaded, and loadingAcctId marks the one being
 * loaded, so callers for that account block on the class lock until the load ends. A failed load
 * unmarks the account, so the next call retries.
 */
package kd.bos.ext.isc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AdaptorCacheService {

	
	private static Log logger = LogFactory.getLog(AdaptorCacheService.class);
	/**
	 * Account ids whose map has been loaded or is loading; an id is added before innerInit runs
	 * and removed again if it throws.
	 */
	private static Set<String> hasInit = ConcurrentHashMap.newKeySet();
	private static volatile String loadingAcctId;
    private static IAppCache iscbCache = AppCache.get("ISCB");
    private static final String QUICKENTITY = "quickIscEntity";
    
    /**
     * 判断实体及操作是否在缓存的快速集成实体中
     */
    public static boolean isValidSyncEntity(String entityKey, String operationKey) {
        initCache();

        // An absent or empty cached map makes every pair invalid.
        Map<String,List<String>> entityMap = iscbCache.get(QUICKENTITY,Map.class);
        if(null == entityMap || entityMap.isEmpty()) {
        	return false;
        }
        if(entityMap.containsKey(entityKey) == false) {
            return false;
        }
        List<String> operationKeys = entityMap.get(entityKey);
        if(operationKeys.contains(operationKey) == false) {
        	return false;
        }

        return true;
    }
    
	private static void initCache() {
		// While another thread builds the map, wait on the lock.
		if(hasInit.contains(CacheKeyUtil.getAcctId()) && !CacheKeyUtil.getAcctId().equals(loadingAcctId)) {
			return;
		}

		synchronized (AdaptorCacheService.class) {
			if(hasInit.contains(CacheKeyUtil.getAcctId())) {
				return;
			}
			
			 // Set before the account is marked, so the fast path above sends callers for the same
			 // account into the lock instead of reading a half-built map.
			 loadingAcctId = CacheKeyUtil.getAcctId();
			 hasInit.add(CacheKeyUtil.getAcctId());
			 try {
				 innerInit();
			 }	catch(Throwable e) {
				 logger.error("ISC初始化缓存异常！", e);
				 hasInit.remove(CacheKeyUtil.getAcctId());
			 } finally {
				 loadingAcctId = null;
			 }
		}
		
		
	}
	
    public static void innerInit() {
    	Map<String,List<String>> entityMap = new HashMap<String,List<String>>();
        String selectedFields = "number,metaentity.number,reverseentity.operation";
        QFilter[] filter = new QFilter[1];
        // Only guides of this one remote system are read.
        filter[0] = new QFilter("remotesystem.id", "=", "356302100323482624");
        DynamicObject[] dynaObjs = BusinessDataServiceHelper.load(
                "isc_guide",
                selectedFields,
                filter);
        
        // Guides with no reverse rows, no meta entity or an empty entity number are skipped.
        // Guides sharing an entity number merge into one list without duplicates, e.g. save,submit
        // and save,audit give [save, submit, audit].
        for(DynamicObject reverseGuide : dynaObjs) {
        	DynamicObjectCollection reverseObjs = reverseGuide.getDynamicObjectCollection("reverseentity");
        	if(reverseObjs.size() == 0) { continue; }
        	
        	DynamicObject entityObj = reverseGuide.getDynamicObject("metaentity");
        	if(entityObj == null) {
        		continue;
        	}
        	
            String entityKey = entityObj.getString("number");
            if(StringUtils.isEmpty(entityKey)) {
            	continue;
            }
            List<String> opsList = null;
        	if(entityMap.get(entityKey) != null) {
        		opsList = entityMap.get(entityKey);
        	} else {
        		opsList = new ArrayList<>();
        		entityMap.put(entityKey, opsList);
        	}
        	
        	for(DynamicObject reverseInfo : reverseObjs) {
        		String operateKey = reverseInfo.getString("operation");
        		if(StringUtils.isNotEmpty(operateKey) && opsList.contains(operateKey) == false ) {
        			opsList.add(operateKey);
        		}
        	}

        }

        iscbCache.put(QUICKENTITY,entityMap);
    }
	
}
