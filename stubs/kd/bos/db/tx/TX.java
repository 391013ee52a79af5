// Stand-in for the platform's transaction: per thread, telling its listeners when it ends.
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

public class TX {

    private static final ThreadLocal<List<CommitListener>> LISTENERS = new ThreadLocal<>();

    public static void begin() {
        LISTENERS.set(new ArrayList<>());
    }

    public static boolean inTX() {
        return LISTENERS.get() != null;
    }

    public static void addCommitListener(CommitListener listener) {
        LISTENERS.get().add(listener);
    }

    public static void end(boolean rollbacked) {
        List<CommitListener> listeners = LISTENERS.get();
        LISTENERS.remove();
        for (CommitListener listener : listeners) {
            listener.onEnded(rollbacked);
        }
    }
}
