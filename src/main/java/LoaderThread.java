/**
 * Loads the owner's items in order from 0 through getLastStep() inclusive, yielding after each one,
 * while getIndex reports the next index.
 */
final class LoaderThread extends Thread {
    private MenuItem owner;
    private volatile int index;

    public LoaderThread(MenuItem owner) {
        this.owner = owner;
        index = 0;
    }

    public final synchronized int getIndex() {
        return index;
    }

    public final void run() {
        index = 0;
        while (index <= owner.getLastStep()) {
            owner.setLevel(index);
            index++;
            Thread.yield();
        }
    }
}
