// Stand-in for the platform's transaction end listener.
package kd.bos.db.tx;

public interface CommitListener {

    void onEnded(boolean rollbacked);
}
