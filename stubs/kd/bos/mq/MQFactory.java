// Stand-in for the platform's message queue factory: in-memory queues by region and queue name.
package kd.bos.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();

    private final Map<String, List<Object>> queues = new ConcurrentHashMap<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    /**
     * Messages only go into an in-memory list here, while the platform publishes them to its
     * message queue service.
     */
    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher(getMessages(region, queue));
    }

    public List<Object> getMessages(String region, String queue) {
        return queues.computeIfAbsent(region + "/" + queue, key -> Collections.synchronizedList(new ArrayList<>()));
    }
}
