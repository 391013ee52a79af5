/*
 * Checks that AdaptorCacheService keeps a map of entity number to reverse operations, built from
 * isc_guide rows and read back from AppCache "ISCB" under "quickIscEntity". AppCache keys by
 * account, so each test sets its own account id to keep maps from other tests out of view. clear()
 * empties isc_guide after every test, so each test sees only the guides it saved.
 */
package kd.bos.ext.isc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.ext.isc.example.HostExample;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class AdaptorCacheServiceTest {

    private static final long REMOTE = 356302100323482624L;
    /**
     * Static and pre-incremented, so guide ids run 1, 2, 3… across every test in the class and
     * never repeat.
     */
    private static long nextId;

    @AfterEach
    void clear() {
        DeleteServiceHelper.delete("isc_guide", new QFilter[0]);
    }

    private static DynamicObject guide(long remoteId, String entity, String... operations) {
        DynamicObject guide = HostExample.guide(++nextId, remoteId, entity, operations);
        SaveServiceHelper.save(new DynamicObject[] { guide });
        return guide;
    }

    @Test
    void mapKeepsOnlyUsableGuidesOfTheRemoteSystemMerged() {
        RequestContext.get().setAccountId("cache-rules");
        guide(REMOTE, "a", "save", "", "save");
        guide(REMOTE, "a", "audit", "save");
        guide(1L, "other", "save");
        guide(REMOTE, "no_reverse");
        guide(REMOTE, "", "save");
        // The test relies on this change, made after the save, reaching the guide that innerInit
        // reads.
        guide(REMOTE, "no_meta", "save").set("metaentity", null);
        AdaptorCacheService.innerInit();
        assertEquals(Collections.singletonMap("a", Arrays.asList("save", "audit")),
                AppCache.get("ISCB").get("quickIscEntity", java.util.Map.class));
    }

    @Test
    void checkBuildsTheMapOncePerAccountAndRetriesAFailedBuild() {
        RequestContext.get().setAccountId("cache-once");
        DynamicObject broken = guide(REMOTE, "a", "save");
        broken.set("metaentity", "not a row");
        assertFalse(AdaptorCacheService.isValidSyncEntity("a", "save"));
        DeleteServiceHelper.delete("isc_guide", new QFilter[0]);
        guide(REMOTE, "a", "save");
        assertTrue(AdaptorCacheService.isValidSyncEntity("a", "save"));
        assertFalse(AdaptorCacheService.isValidSyncEntity("a", "delete"));

        guide(REMOTE, "b", "save");
        assertFalse(AdaptorCacheService.isValidSyncEntity("b", "save"));
        RequestContext.get().setAccountId("cache-once-other");
        assertTrue(AdaptorCacheService.isValidSyncEntity("b", "save"));
        RequestContext.get().setAccountId("cache-once");
        AdaptorCacheService.innerInit();
        assertTrue(AdaptorCacheService.isValidSyncEntity("b", "save"));
    }

    @Test
    void checkDuringAnotherThreadsBuildWaitsForTheMap() throws Exception {
        RequestContext.get().setAccountId("cache-wait");
        boolean[] found = new boolean[1];
        Thread other = new Thread(() -> {
            RequestContext.get().setAccountId("cache-wait");
            found[0] = AdaptorCacheService.isValidSyncEntity("a", "save");
        });
        guide(REMOTE, "a", "save").set("metaentity", new DynamicObject(null) {
            public String getString(String name) {
                other.start();
                LockSupport.parkNanos(300000000L);
                return "a";
            }
        });
        assertTrue(AdaptorCacheService.isValidSyncEntity("a", "save"));
        other.join();
        assertTrue(found[0]);
    }
}
