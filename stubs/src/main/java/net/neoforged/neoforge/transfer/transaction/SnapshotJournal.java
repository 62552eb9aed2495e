// Stand-in for the loader's class net.neoforged.neoforge.transfer.transaction.SnapshotJournal: takes a snapshot of its state before the first change in a transaction, and restores it if the transaction is rolled back.
package net.neoforged.neoforge.transfer.transaction;

public abstract class SnapshotJournal<T> {
    private T snapshot;

    protected SnapshotJournal() {
    }

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    /** Called before a change: the first call in a transaction takes the snapshot. */
    public void updateSnapshots(TransactionContext transaction) {
        if (snapshot == null) {
            snapshot = createSnapshot();
            transaction.addJournal(this);
        }
    }

    void rollback() {
        if (snapshot != null) {
            revertToSnapshot(snapshot);
            snapshot = null;
        }
    }

    void release() {
        snapshot = null;
    }
}
