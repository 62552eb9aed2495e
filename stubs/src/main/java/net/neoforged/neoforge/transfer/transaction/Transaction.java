// Stand-in for the loader's class net.neoforged.neoforge.transfer.transaction.Transaction: changes made in it stand if it is committed and are rolled back when it closes otherwise.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements TransactionContext, AutoCloseable {
    private final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private boolean committed;

    private Transaction() {
    }

    public static Transaction openRoot() {
        return new Transaction();
    }

    @Override
    public void addJournal(SnapshotJournal<?> journal) {
        if (!journals.contains(journal)) {
            journals.add(journal);
        }
    }

    public void commit() {
        committed = true;
        journals.forEach(SnapshotJournal::release);
        journals.clear();
    }

    @Override
    public void close() {
        if (!committed) {
            for (int i = journals.size() - 1; i >= 0; i--) {
                journals.get(i).rollback();
            }
            journals.clear();
        }
    }
}
