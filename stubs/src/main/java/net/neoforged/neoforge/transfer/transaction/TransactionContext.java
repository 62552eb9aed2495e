// Stand-in for the loader's interface net.neoforged.neoforge.transfer.transaction.TransactionContext: the open transaction that changes are made in.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    /** Remembers a journal so that its snapshot is restored if this transaction is not committed. */
    void addJournal(SnapshotJournal<?> journal);
}
