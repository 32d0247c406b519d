/**
 * Loads the owner's items in order from 0 through getCount() inclusive, yielding after each one,
 * while getIndex reports the next index.
 */
final class LoaderThread extends Thread {
    private Canvas owner;
    private int index;

    public LoaderThread(Canvas owner) {
        this.owner = owner;
        index = 0;
    }

    public final synchronized int getIndex() {
        return index;
    }

    public final void run() {
        index = 0;
        while (index <= owner.getCount()) {
            owner.loadItem(index);
            index++;
            Thread.yield();
        }
    }
}
