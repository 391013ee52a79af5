/*
 * Checks that StartISCConsumer.start publishes one empty-string message to isc_mqstarter per
 * account: two calls under starter-1 and one under starter-2 give exactly two. The queue is
 * cleared first because MQFactory is a single shared instance.
 */
package kd.bos.ext.isc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.mq.MQFactory;

class StartISCConsumerTest {

    @Test
    void publishesOneEmptyMessagePerAccount() {
        List<Object> queue = MQFactory.get().getMessages("isc", "isc_mqstarter");
        queue.clear();
        RequestContext.get().setAccountId("starter-1");
        StartISCConsumer.start();
        StartISCConsumer.start();
        RequestContext.get().setAccountId("starter-2");
        StartISCConsumer.start();
        assertEquals(Arrays.asList("", ""), queue);
    }
}
